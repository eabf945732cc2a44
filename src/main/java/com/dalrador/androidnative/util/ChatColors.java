package com.dalrador.androidnative.util;

import java.util.HashMap;
import java.util.Random;

/**
 * Circularly assigns rainbow colors to user ids.
 */
public class ChatColors {

    private static String[] mColors = {
            "#da1f2d",
            "#00a550",
            "#00acdc",
            "#f37720",
            "#fbaf17",
            "#5c5da9",
            "#c74398",
            "#00ae9d",
            "#085866",
            "#3d5958",
            "#8cc63e",
            "#633a1c"
    };
    private String mCurrentColor;

    private Random mRandom = new Random();
    /**
     * The starting color is random per instance, so the same user may get different colors in
     * different ChatColors instances.
     */
    private int mColorIndex = mRandom.nextInt(mColors.length);

    private HashMap<Integer, String> mExistingIds = new HashMap<>();

    public String getColor(int userId) {
        if(mExistingIds.containsKey(userId)) {
            return mExistingIds.get(userId);
        } else {
            return getNext(userId);
        }
    }

    /**
     * Each id is stored so that the same color is reused if the same user reappears.
     * @param userId the id of the user that is combined with colors.
     * @return the current color.
     */
    private String getNext(int userId) {
        // The index wraps from 11 back to 0, so after 12 new users the colors repeat.
        mCurrentColor = mColors[mColorIndex];
        if(mColorIndex == mColors.length - 1) {
            mColorIndex = 0;
        } else {
            mColorIndex++;
        }
        mExistingIds.put(userId, mCurrentColor);
        return mCurrentColor;
    }

}
