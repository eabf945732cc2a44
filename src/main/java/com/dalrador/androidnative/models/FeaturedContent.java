/*
 * Holds only a featured item's id, null when the key is absent.
 */
package com.dalrador.androidnative.models;

public class FeaturedContent {

    public Integer id;

}
