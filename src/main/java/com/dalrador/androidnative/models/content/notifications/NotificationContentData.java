/*
 * Empty abstract base that implements NotificationsInterface and adds no members.
 */
package com.dalrador.androidnative.models.content.notifications;

import com.dalrador.androidnative.interfaces.NotificationsInterface;

public abstract class NotificationContentData implements NotificationsInterface {

}
