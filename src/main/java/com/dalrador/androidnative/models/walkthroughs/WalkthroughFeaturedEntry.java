/*
 * Class with no fields or methods.
 */
package com.dalrador.androidnative.models.walkthroughs;

public class WalkthroughFeaturedEntry {
}
