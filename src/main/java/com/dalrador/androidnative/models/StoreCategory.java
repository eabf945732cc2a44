/*
 * Store category whose id is an Object, so Gson fills it with whatever JSON type arrives.
 */
package com.dalrador.androidnative.models;

public class StoreCategory {
    public Object id;
    public String name;
}
