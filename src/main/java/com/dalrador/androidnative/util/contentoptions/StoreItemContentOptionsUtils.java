/*
 * Declares two actions for a store item, DELETE and REPORT, while the builder method returns a
 * list that holds neither of them.
 */
package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.StoreItem;

import java.util.ArrayList;

public class StoreItemContentOptionsUtils {

    /* ===================================================================== */
    /* <!-- [ Interfaces ] --> */
    /* ===================================================================== */
    public enum StoreItemContentOptions {
        DELETE,
        REPORT
    }


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    /**
     * Private constructor. Use static methods instead.
     */
    private StoreItemContentOptionsUtils() {
        // Throws so that the class stays static-only, even if the constructor is reached through
        // reflection.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Always returns a new, empty list, whatever storeItem is, including null. Callers must
     * therefore handle a menu with no entries.
     */
    public static ArrayList<StoreItemContentOptions> getContentOptions(StoreItem storeItem) {
        ArrayList<StoreItemContentOptions> storeItemContentOptions;

        storeItemContentOptions = new ArrayList<>();

        return storeItemContentOptions;
    }
}
