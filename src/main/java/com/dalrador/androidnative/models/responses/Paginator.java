/*
 * Carries only the page count from "num_pages", held as a nullable Integer.
 */
package com.dalrador.androidnative.models.responses;

import com.google.gson.annotations.SerializedName;

public class Paginator {
    @SerializedName("num_pages")
    public Integer numPages;
}
