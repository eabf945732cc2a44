package com.dalrador.androidnative.constants;

public class Mentions {
    /**
     * Matches "@[id:name]": group 1 is the numeric id and group 2 is the name, which may contain
     * letters of any script, digits, underscores, spaces, dots, apostrophes or hyphens. For example,
     * "@[42:Ann O'Neil]" gives "42" and "Ann O'Neil".
     */
    public static final String MENTION_PATTERN = "(?:@\\[)(\\d+):([\\w\\p{L}\\p{M}\\s.'-]+)\\]";

    private Mentions() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }
}
