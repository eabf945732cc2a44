/*
 * Subclass of the support FileProvider that adds no behaviour of its own.
 */
package com.dalrador.androidnative.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
