/*
 * Maps each walkthrough module to a one-letter key and converts both ways: toString gives a
 * constant's key, and fromString finds the constant whose key matches.
 */
package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

public enum WalkthroughModuleTypes {
    INTRO("I"),
    INTERESTS("N"),
    MEMBERS("M"),
    PAGES("P"),
    GROUPS("G"),
    TOPICS("T"),
    EVENTS("E"),
    COMPLETION("L"),
    INVITES("V");

    private final String mFieldKey;

    WalkthroughModuleTypes(String fieldKey) {
        mFieldKey = fieldKey;
    }

    @Nullable
    public static WalkthroughModuleTypes fromString(String fieldKey) {
        for (WalkthroughModuleTypes type : values()) {
            if (type.mFieldKey.equals(fieldKey)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mFieldKey;
    }
}
