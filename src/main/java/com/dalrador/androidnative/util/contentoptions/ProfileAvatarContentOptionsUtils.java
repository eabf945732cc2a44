/*
 * Returns the actions for a profile avatar: VIEW followed by EDIT, in that order, with no checks.
 */
package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.Membership;

import java.util.ArrayList;

public class ProfileAvatarContentOptionsUtils {
    /* ===================================================================== */
    /* <!-- [ Interfaces ] --> */
    /* ===================================================================== */
    public enum ProfileAvatarContentOptions {
        VIEW,
        EDIT
    }


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    /**
     * Private constructor. Use static methods instead.
     */
    private ProfileAvatarContentOptionsUtils() {
        // Blocks instantiation, even through reflection, so the class is used only through its
        // static method.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Adds both entries unconditionally. The list is newly allocated on each call, so a caller may
     * add or remove items without affecting later calls.
     */
    public static ArrayList<ProfileAvatarContentOptions> getContentOptions(Membership membership) {
        ArrayList<ProfileAvatarContentOptions> contentOptions;

        contentOptions = new ArrayList<>();
        contentOptions.add(ProfileAvatarContentOptions.VIEW);
        contentOptions.add(ProfileAvatarContentOptions.EDIT);

        return contentOptions;
    }
}
