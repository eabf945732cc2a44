/*
 * Fills a container with one suggested-content row for each featured entry of a walkthrough
 * module. setData turns the module's type string into a WalkthroughModuleTypes value and casts the
 * module to the matching subclass. For each entry it then creates a
 * WalkthroughSuggestedContentRowView, binds the entry's suggested content together with the type,
 * and appends the row. The type handed to each row later decides which request that row's follow
 * icon sends.
 */
package com.dalrador.androidnative.views.walkthroughs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.WalkthroughModuleTypes;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.models.walkthroughs.EventsWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.ForumsWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.GroupsWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.MembersWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.WalkthroughModule;

/**
 * Walkthrough Suggested Content View
 */

public class WalkthroughSuggestedContentView extends FrameLayout {

    /**
     * Holds the rows added by setData. Rows are only appended here and never removed, so each call
     * adds to the rows already present.
     */
    private LinearLayout mChildContainer;

    public WalkthroughSuggestedContentView(@NonNull Context context) {
        super(context);
        initView();
    }

    public WalkthroughSuggestedContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WalkthroughSuggestedContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.walkthrough_suggested_content_view, this);

        mChildContainer = (LinearLayout) findViewById(R.id.walkthrough_suggested_content_view_child_container);
    }

    public void setData(@Nullable WalkthroughModule module) {
        // Without a module or a type string there is nothing to choose a subclass by, so the view
        // is left unchanged.
        if (module == null || module.moduleType == null) return;

        //Get type of module
        WalkthroughModuleTypes type = WalkthroughModuleTypes.fromString(module.moduleType);

        // View we'll use to represent a suggested content entry
        WalkthroughSuggestedContentRowView row;

        // A null type, or any value not handled below, adds no rows.
        if (type != null) {
            switch (type) {
                case MEMBERS:
                case PAGES:
                    // The cast needs the module's runtime class to match its type string; a
                    // mismatch throws ClassCastException. PAGES modules are read as member modules
                    // too.
                    MembersWalkthroughModule membersModule = (MembersWalkthroughModule) module;

                    // A module without featured entries adds no rows.
                    if (membersModule.featuredEntries != null) {
                        for (Membership membership: membersModule.featuredEntries.data) {
                            row = new WalkthroughSuggestedContentRowView(getContext());
                            // An entry whose suggested content is null still gets a row, but the
                            // row's setData hides it.
                            row.setData(membership.getSuggestedContent(), type);
                            mChildContainer.addView(row);
                        }
                    }
                    break;
                case GROUPS:
                    GroupsWalkthroughModule groupsModule = (GroupsWalkthroughModule) module;

                    if (groupsModule.featuredEntries != null) {
                        for (Group group: groupsModule.featuredEntries.data) {
                            row = new WalkthroughSuggestedContentRowView(getContext());
                            row.setData(group.getSuggestedContent(), type);
                            mChildContainer.addView(row);
                        }
                    }
                    break;
                case TOPICS:
                    // Topics modules carry forums, so their rows send forum follow requests.
                    ForumsWalkthroughModule forumsModule = (ForumsWalkthroughModule) module;

                    if (forumsModule.featuredEntries != null) {
                        for (Forum forum: forumsModule.featuredEntries.data) {
                            row = new WalkthroughSuggestedContentRowView(getContext());
                            row.setData(forum.getSuggestedContent(), type);
                            mChildContainer.addView(row);
                        }
                    }
                    break;
                case EVENTS:
                    EventsWalkthroughModule eventsModule = (EventsWalkthroughModule) module;

                    if (eventsModule.featuredEntries != null) {
                        // Event rows send attend or unattend requests when their icon is tapped.
                        for (Event event: eventsModule.featuredEntries.data) {
                            row = new WalkthroughSuggestedContentRowView(getContext());
                            row.setData(event.getSuggestedContent(), type);
                            mChildContainer.addView(row);
                        }
                    }
                    break;
            }
        }
    }
}
