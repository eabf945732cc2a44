/*
 * Holds the tier's feature names searched by Community.hasFeature; the list starts empty.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CommunityTier {

    @NonNull
    public List<String> features = new ArrayList<>();

}
