/*
 * Gson-mapped conversation thread holding a title, a preview, a latest timestamp, the owner and
 * recipient ids, and optional participants and messages. Like Message, it implements
 * ContentOptionsContent with a local flag for the content options UI.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.google.gson.annotations.SerializedName;

public class MessageThread implements ContentOptionsContent {
    public String id;
    public String title;
    public String preview;
    /**
     * Boxed Boolean, so it stays null when the JSON omits the key, unlike the primitive fields.
     */
    public Boolean unread;
    public long latest;
    @SerializedName("owner_id")
    public int ownerId;
    @Nullable
    public Membership[] participants;
    @SerializedName("recipient_ids")
    public int[] recipientIds;
    @Nullable
    public Message[] messages;

    // boolean for content options UI
    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }
}
