/*
 * Wraps the single avatar read from the "avatar" key.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.Avatar;

public class AvatarResponse {
    public Avatar avatar;
}
