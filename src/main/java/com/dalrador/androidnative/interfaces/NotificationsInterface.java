/*
 * Supplies an avatar string plus a title, a message and an Intent, each built from a Context.
 */
package com.dalrador.androidnative.interfaces;

import android.content.Context;
import android.content.Intent;

public interface NotificationsInterface {
    String getAvatar();
    String getTitle(Context context);
    String getMessage(Context context);
    Intent getIntent(Context context);
}
