/*
 * UTC datetime string plus its formatted form from utc_formatted.
 */
package com.dalrador.androidnative.models;

import com.google.gson.annotations.SerializedName;

public class UtcDatetime {
    public String utc;
    @SerializedName("utc_formatted")
    public String utcFormatted;
}
