/*
 * Holds one-letter membership type codes; the private constructor throws, so nothing instantiates
 * it.
 */
package com.dalrador.androidnative.constants;

public class MembershipTypes {
    public static final String GROUP = "G";
    /**
     * A full lowercase word, unlike the one-letter codes beside it.
     */
    public static final String GROUPS = "groups";
    public static final String MEMBER = "M";
    public static final String PAGE = "P";
    public static final String SPONSOR = "S";

    private MembershipTypes() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }
}
