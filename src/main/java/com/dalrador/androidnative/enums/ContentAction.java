package com.dalrador.androidnative.enums;

/**
 * Defines the possible types of actions for content: creation and editing.
 */
public enum ContentAction {
    /**
     * The only two actions, so a switch on this enum covers every case.
     */
    CREATE, EDIT
}
