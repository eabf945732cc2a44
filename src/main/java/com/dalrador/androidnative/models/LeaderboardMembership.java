package com.dalrador.androidnative.models;

/**
 * LeaderboardMembership.java
 *
 * @description Represents a LeaderBoard content membership object for displaying specific statistics for a given statistic type
 */
public class LeaderboardMembership extends Membership {
    // instance variables
    private int mStatisticCount;
    /**
     * Stored apart from the API-mapped Membership fields, so it is set by the caller after parsing
     * rather than by Gson.
     */
    private int mScoreRef;

    // public methods
    public int getStatisticCount() { return mStatisticCount; }
    /**
     * No range is enforced, so negative values are kept as given.
     */
    public void setStatisticCount(int statisticCount) { mStatisticCount = statisticCount; }
    public int getStatisticScoreRef() { return mScoreRef; }
    public void setStatisticScoreRef(int scoreRef) { mScoreRef = scoreRef; }
}
