/*
 * One callback receiving the Membership after an action completed successfully.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.Membership;

public interface MembershipActionCompletedListener {
    void onActionCompletedSuccessfully(Membership membership);
}
