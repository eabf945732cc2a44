package com.dalrador.androidnative.models;

/**
 * Mention.java
 *
 * @description Represents a mention (a pointer set at a start and end index that corresponds to display name and id
 */
public class Mention {
    // Public Properties
    public String displayName;
    public int id;
    /**
     * start and end are character positions in the text that hold the mention; the constructor
     * does not check that start is at most end or that either lies within the text.
     */
    public int start;
    public int end;

    // Constructors
    public Mention(int id, String displayName, int start, int end) {
        // The parameter order is id, displayName, start, end, which differs from the order the
        // fields are declared in.
        this.id = id;
        this.displayName = displayName;
        this.start = start;
        this.end = end;
    }
}
