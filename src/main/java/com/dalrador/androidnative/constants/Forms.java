/*
 * Holds "on" as a shared form value constant; unlike its siblings, it can be instantiated.
 */
package com.dalrador.androidnative.constants;

public class Forms {
    public static final String ON = "on";
}
