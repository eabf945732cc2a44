/*
 * Holds a category's numeric id and its name.
 */
package com.dalrador.androidnative.models;

public class Category {

    public int id;
    public String name;

}
