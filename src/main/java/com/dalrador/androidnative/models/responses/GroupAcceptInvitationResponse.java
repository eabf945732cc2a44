/*
 * Wraps the group returned after accepting an invitation.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;

public class GroupAcceptInvitationResponse {
    @Nullable
    public Group data;
}
