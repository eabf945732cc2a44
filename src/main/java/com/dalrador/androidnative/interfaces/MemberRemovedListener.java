/*
 * One callback receiving the Membership that was removed.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.Membership;

public interface MemberRemovedListener {
    void onMemberRemoved(Membership membership);
}
