/*
 * Walkthrough module that adds no fields to the base module.
 */
package com.dalrador.androidnative.models.walkthroughs;

public class IntroWalkthroughModule extends WalkthroughModule {
}
