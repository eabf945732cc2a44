package com.dalrador.androidnative.util;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.models.Community;
import com.dalrador.androidnative.models.DalradorMembership;

public class FeatureToggleUtils {

    private FeatureToggleUtils() {
        throw new InstantiationError("Instances of this class are not allowed");
    }

    /**
     * Helper function to determine if the passed feature is enabled for the current membership.
     *
     * @param feature The feature to check
     *
     * @return true/false
     */
    public static boolean isFeatureEnabled(final FeatureTypes feature) {
        // Without a current membership or community, every feature is treated as disabled.
        DalradorMembership membership = Dalrador.getMembership();
        if (membership != null && membership.community != null) {
            return isFeatureEnabled(feature, membership.community);
        }

        return false;
    }

    /**
     * Helper function to determine if the passed feature is enabled for the given community.
     *
     * @param feature   The feature to check
     * @param community The community to check the feature against
     *
     * @return true/false
     */
    public static boolean isFeatureEnabled(final FeatureTypes feature, Community community) {
        // A null community means the feature is disabled, never an exception.
        if (community != null) {
            return community.hasFeature(feature);
        }

        return false;
    }
}
