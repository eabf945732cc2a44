/*
 * Holds only the content_type string read from JSON.
 */
package com.dalrador.androidnative.models;

import com.google.gson.annotations.SerializedName;

public class TagDetail {

    @SerializedName("content_type")
    public String contentType;

}
