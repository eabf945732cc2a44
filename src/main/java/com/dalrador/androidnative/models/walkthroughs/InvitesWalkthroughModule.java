/*
 * Walkthrough module that adds no fields of its own.
 */
package com.dalrador.androidnative.models.walkthroughs;

public class InvitesWalkthroughModule extends WalkthroughModule {
}
