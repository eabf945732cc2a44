/*
 * One callback receiving the Membership chosen from a member search.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.Membership;

public interface MemberSearchSelectedListener {
    void onMemberSelected(Membership membership);
}
