package com.dalrador.androidnative.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * -1 in the index fields means the server did not send them, since primitives get no JSON null.
 */
public class BidirectionalPaginator extends Paginator {
    public int count;                           // How many items have been fetched so far (allows caller to know if more items are available on the next fetch call)
    @SerializedName("page_index")
    public int pageIndex;                       // Index of the sorted items array that defines the current 'page'
    @SerializedName("page_num")
    public int pageNumber;                      // Current 'page number'
    @SerializedName("list_index")
    public int listIndex;                       // List index point for the next request
    public int limit;                           // Number of results to return
    public boolean isLoading;                   // Whether or not we're currently loading

    /**
     * Gson runs this no-arg constructor, so any key the server leaves out keeps its -1.
     */
    public BidirectionalPaginator() {
        this.listIndex = -1;
        this.count = -1;
        this.pageNumber = -1;
        this.pageIndex = -1;
        this.isLoading = false;
    }

    /**
     * True if any position field came from the server. count and limit are not checked.
     */
    public boolean isBidirectionalPaginator() {
        return (this.listIndex != -1 || this.pageNumber != -1 || this.pageIndex != -1);
    }
}
