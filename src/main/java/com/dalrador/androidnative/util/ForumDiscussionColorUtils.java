package com.dalrador.androidnative.util;

import java.util.HashMap;
import java.util.Random;

/**
 * Utility class for applying colors to discussion avatars.
 */
public class ForumDiscussionColorUtils {

    /**
     * The colors.
     */
    private static String[] mColors = {"#e20000", "#912ae9", "#44af33", "#0084ff", "#9e9e9e", "#e2a60a",
            "#ff6c00", "#f80371", "#03d181"};

    /**
     * The current color index.
     */
    private int mColorIndex;

    /**
     * A hashmap mapping discussion ids to their colors.
     */
    private HashMap<Integer, String> mExistingIds;

    /**
     * Hands out colors in round-robin order from a random start, so the first discussion's color
     * varies between instances.
     */
    public ForumDiscussionColorUtils() {
        // Initialize all the instance fields
        this.mExistingIds = new HashMap<>();

        // Initialize a random color index
        Random random = new Random();
        this.mColorIndex = random.nextInt(mColors.length);
    }

    /**
     * Retrieve a color for the given discussion from the color pool.
     *
     * @param id The discussion ID for retrieving color.
     * @return String
     */
    public String getColor(int id) {
        // Colors are fixed per instance: the same id always gets the same color. With more ids
        // than colors, colors repeat every 9 ids.
        if (mExistingIds.containsKey(id)) {
            return mExistingIds.get(id);
        } else {
            return getNext(id);
        }
    }

    /**
     * Retrieve color from the pool.
     *
     * @param id The ID to associate the color with.
     * @return The color.
     */
    private String getNext(int id) {
        String color = mColors[mColorIndex];

        // Rotate the index.
        if (mColorIndex == mColors.length-1) {
            mColorIndex = 0;
        } else {
            mColorIndex++;
        }

        // Store the color for this id.
        mExistingIds.put(id, color);

        return color;
    }
}
