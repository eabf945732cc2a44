/*
 * Holds one check-in: author, group, location, media, text and a check-in count, each nullable,
 * plus a raw timestamp string alongside a structured Datetime. Apart from the content-options flag
 * it has no behaviour, so consumers read the public fields directly.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.models.Datetime;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.Text;

public class Checkin implements ContentOptionsContent {

    public int id;
    public String timestamp;

    public @Nullable Datetime datetime;

    public @Nullable Membership author;
    public @Nullable Group group;
    public @Nullable Location location;
    public @Nullable PostMedia[] media;
    public @Nullable Text text;
    public @Nullable Checkins checkins;

    /**
     * Wraps only a count; being an int, it stays 0 when the key is absent.
     */
    public class Checkins {
        public int count;
    }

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
