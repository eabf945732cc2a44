/*
 * Produces Lorem ipsum filler text: the whole passage, runs of words at fixed or random offsets,
 * or sentence-based paragraphs, all cut from one constant.
 */
package com.dalrador.androidnative.util;

import android.util.Log;

import java.util.Random;

public class SimulationUtils {
    /**
     * Word runs are cut by splitting on whitespace, and paragraphs by splitting on periods.
     */
    private static String mIpsum = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, " +
            "sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim " +
            "veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo " +
            "consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore " +
            "eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in " +
            "culpa qui officia deserunt mollit anim id est laborum.";

    private SimulationUtils() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    public static String getIpsum () {
        return mIpsum;
    }

    public static String getIpsum (int numWords) {
        return getIpsum(numWords, 0);
    }

    /**
     * A count of 0 is raised to 1. Punctuation stays attached to the words, so getIpsum(3, 2)
     * takes words 2 to 4 and returns "dolor sit amet,".
     */
    private static String getIpsum (int numWords, int startIndex) {
        if (numWords == 0)
            numWords = 1;

        final String[] words = mIpsum.split("\\s+");

        StringBuilder excerpt = new StringBuilder();

        for (int i = startIndex; i < numWords + startIndex; i++) {
            if (numWords + startIndex > words.length) {
                Log.w("SimUtils", "Selected number of words was greater than sample text. Returning full passage.");
                break;
            }

            if (i != startIndex) {
                excerpt.append(" ");
            }

            excerpt.append(words[i]);
        }

        return excerpt.toString();
    }

    /**
     * For n words, the count is drawn from [0, n) and the start from [0, n - count). The run
     * therefore always ends inside the passage.
     */
    public static String getRandomIpsum() {
        int numWords = new Random().nextInt(mIpsum.split("\\s+").length);
        return getIpsum(numWords, new Random().nextInt(mIpsum.split("\\s+").length - numWords));
    }

    public static String getRandomIpsum(int numWords) {
        return getIpsum(numWords, new Random().nextInt(mIpsum.split("\\s+").length));
    }

    /**
     * Takes 0 to 9 words, and getIpsum turns 0 into 1. The start is drawn so that the run fits.
     */
    public static String getRandomShortIpsum() {
        int numWords = new Random().nextInt(10);
        return getIpsum(numWords, new Random().nextInt(mIpsum.split("\\s+").length - numWords));
    }

    /**
     * Each piece between periods counts as a paragraph and is joined with newlines. The periods
     * are dropped and later pieces keep their leading space, so getIpsumParagraphs(1) returns the
     * text up to "magna aliqua".
     */
    public static String getIpsumParagraphs (int numParagraphs) {
        final String[] paragraphs = mIpsum.split("\\.");

        StringBuilder excerpt = new StringBuilder();

        for (int i = 0; i < numParagraphs; i++) {
            if (numParagraphs > paragraphs.length) {
                Log.w("SimUtils", "Selected number of paragraphs was greater than sample text. Returning full passage.");
                break;
            }

            if (i != 0) {
                excerpt.append("\n");
            }

            excerpt.append(paragraphs[i]);
        }

        return excerpt.toString();
    }
}
