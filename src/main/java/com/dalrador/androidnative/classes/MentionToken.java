/*
 * Records one mention in text by its start offset, display name and member id, and renders it as a
 * bracketed "id:name" token.
 */
package com.dalrador.androidnative.classes;

import com.dalrador.androidnative.util.DLog;

public class MentionToken {
    private int mStart;
    private String mName;
    private int mId;

    public MentionToken() {

    }

    public MentionToken(int start, String name, int id) {
        mStart = start;
        mName = name;
        mId = id;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        mStart = start;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * Moves the start by a signed amount, so start 5 shifted by -2 becomes 3. The result is not
     * bounds-checked.
     */
    public void shiftToken(int delta) {
        mStart += delta;
    }

    /**
     * With id 12 and name "abc", this logs and returns "[12:abc]". A null name renders as "null".
     */
    public String getTokenizedText() {
        DLog.i("Returning tokenized string: " + String.format("[%1$s:%2$s]",
            Integer.toString(mId),
            mName));
        return String.format("[%1$s:%2$s]",
            Integer.toString(mId),
            mName);
    }
}
