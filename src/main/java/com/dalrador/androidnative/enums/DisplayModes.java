/*
 * Two display states as plain constants, with no strings or lookup.
 */
package com.dalrador.androidnative.enums;

public enum DisplayModes {
    NORMAL,
    HISTORY
}
