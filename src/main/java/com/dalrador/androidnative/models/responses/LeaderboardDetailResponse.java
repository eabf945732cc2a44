/*
 * Holds one page of leaderboard memberships, plus the current member's own standing under
 * "membership".
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.LeaderboardMembership;

public class LeaderboardDetailResponse extends BasePaginatedResponse {
    @Nullable
    public LeaderboardMembership[] data;

    @Nullable
    public LeaderboardPersonalMembership membership;

    /**
     * The standing nests as rank, then place, then total count. rank and total may each be null,
     * while place and count read 0 if absent.
     */
    public class LeaderboardPersonalMembership {

        @Nullable public Rank rank;

        public class Rank {
            public int place;
            @Nullable
            public Total total;

            public class Total {
                public int count;
            }
        }
    }
}
