/*
 * Base for paged list responses; its paginator uses the BidirectionalPaginator shape.
 */
package com.dalrador.androidnative.models.responses;

public class BasePaginatedResponse {
    public BidirectionalPaginator paginator;
}
