/*
 * Shows one suggested item (avatar, title and description) with a follow icon, and sends the
 * matching follow, join or attend request when the icon is tapped. setData binds a
 * SuggestedContent and a module type, then redraws every child view. The click handler flips the
 * item's followed flag first, redraws through setData, then picks a request method by type. Each
 * request method builds its endpoint from the flag as already flipped; on failure it flips the
 * flag back and redraws. mRequestInFlight is shared by the click handler and all four request
 * methods' callbacks, so only one request runs at a time.
 */
package com.dalrador.androidnative.views.walkthroughs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.WalkthroughModuleTypes;
import com.dalrador.androidnative.models.SuggestedContent;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Walkthrough Suggested Content Row View for displaying suggested content
 */

public class WalkthroughSuggestedContentRowView extends FrameLayout {

    /**
     * Set on tap and cleared only in a success or failure-completion callback. While it is true,
     * further taps on the icon are ignored, so the optimistic toggle cannot run twice before the
     * server answers.
     */
    private boolean mRequestInFlight = false;
    /**
     * Item bound by setData, held by reference. The click handler and the failure callbacks toggle
     * its followed flag in place, so the object the caller passed in changes too.
     */
    SuggestedContent mContent;
    /**
     * Module type given to setData; it decides which request the icon tap sends.
     */
    WalkthroughModuleTypes mType;

    private RoundedImageView mAvatarView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private ImageView mFollowIcon;

    /**
     * Every constructor ends in initView, so the child view fields are set before setData can be
     * called.
     */
    public WalkthroughSuggestedContentRowView(@NonNull Context context) {
        super(context);
        initView();
    }

    public WalkthroughSuggestedContentRowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WalkthroughSuggestedContentRowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // Inflates with this view as the parent, so the findViewById calls below find the inflated
        // children.
        inflate(getContext(), R.layout.walkthrough_suggested_content_row_view, this);

        mAvatarView = (RoundedImageView) findViewById(R.id.walkthrough_suggested_content_avatar);
        mTitleTextView = (TextView) findViewById(R.id.walkthrough_suggested_content_title_text);
        mDescriptionTextView = (TextView) findViewById(R.id.walkthrough_suggested_content_description_text);
        mFollowIcon = (ImageView) findViewById(R.id.walkthrough_suggested_content_add_icon);

        mFollowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: an item not yet followed is tapped. toggleFollowed makes isFollowed
                // true, setData swaps in the check icon at once, and followMember then builds the
                // createMembershipFollower endpoint. A second tap before a callback clears the
                // flag does nothing.
                if (!mRequestInFlight) {
                    mRequestInFlight = true;

                    mContent.toggleFollowed();
                    WalkthroughSuggestedContentRowView.this.setData(mContent, mType);

                    //Send the request matching the module type
                    if (WalkthroughSuggestedContentRowView.this.mType != null) {
                        switch (WalkthroughSuggestedContentRowView.this.mType) {
                            // Pages go through the same follow endpoints as members.
                            case PAGES:
                            case MEMBERS:
                                followMember();
                                break;
                            case GROUPS:
                                joinGroup();
                                break;
                            case TOPICS:
                                followForum();
                                break;
                            case EVENTS:
                                attendEvent();
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the type and content, then sets visibility, text and icon for each child from the
     * content. The click handler and the failure callbacks call it again to redraw after the
     * followed flag changes.
     */
    public void setData(@Nullable SuggestedContent content, WalkthroughModuleTypes type) {

        //Set module type and content
        mType = type;
        mContent = content;

        if (mContent != null) {
            // Needed because an earlier call with null content may have hidden the row.
            setVisibility(VISIBLE);

            //Set image
            if (mContent.getAvatar() != null) {
                // Glide shows default_avatar until the image has loaded.
                GlideApp.with(getContext())
                        .load(mContent.getAvatar())
                        .placeholder(R.drawable.default_avatar)
                        .into(mAvatarView);

                mAvatarView.setVisibility(View.VISIBLE);
            } else {
                mAvatarView.setVisibility(View.GONE);
            }

            //Set title
            if (mContent.getTitle() != null) {
                mTitleTextView.setText(mContent.getTitle());
                mTitleTextView.setVisibility(View.VISIBLE);
            } else {
                mTitleTextView.setVisibility(View.GONE);
            }

            //Set description
            if (mContent.getDescription() != null) {
                mDescriptionTextView.setText(mContent.getDescription());
                mDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mDescriptionTextView.setVisibility(View.GONE);
            }

            //Set follow/add button
            if (mContent.isFollowed()) {
                // Both branches set the drawable and the tint, so a redraw after a toggle fully
                // replaces the previous icon state. SRC_IN keeps the icon's shape and paints it in
                // one color: colorPrimary when followed, secondary_black otherwise.
                mFollowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_black_24dp));
                mFollowIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
            } else {
                mFollowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                mFollowIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.secondary_black, null), PorterDuff.Mode.SRC_IN);
            }
        } else {
            // The row stays gone until a later setData with non-null content makes it visible
            // again.
            setVisibility(GONE);
        }
    }

    /*
     * Follow or unfollow member
     */
    private void followMember() {

        //Build endpoint
        String endpoint = mContent.isFollowed()
                ? Endpoints.createMembershipFollower(mContent.getId())
                : Endpoints.deleteMembershipFollower(mContent.getId());

        // The endpoint comes from the flag as already toggled by the click: true creates the
        // follower and false deletes it. Both are sent through Request.post.
        Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                //Mark as complete
                mRequestInFlight = false;
            }

            // Only reports the server response through RavenUtils; onFailureCompletion restores
            // the state.
            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                //Raven report error
                RavenUtils.reportError(new Exception("An error occurred following the membership"), getBaseExtras(response));
            }

            // Undoes the optimistic toggle and redraws, so the icon returns to how it looked
            // before the tap. Taps are then allowed again.
            @Override
            protected void onFailureCompletion() {
                //Reset the state
                mContent.toggleFollowed();
                setData(mContent, mType);

                //Mark as complete
                mRequestInFlight = false;
            }
        });
    }

    /*
     * Join or leave group
     */
    private void joinGroup() {

        //Build endpoint
        String endpoint = mContent.isFollowed()
                ? Endpoints.joinGroup(mContent.getId())
                : Endpoints.leaveGroup(mContent.getId());

        // Follows the same pattern as followMember: true after the toggle joins the group, false
        // leaves it, and a failure reverts the flag and redraws.
        Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                //Mark as complete
                mRequestInFlight = false;
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                //Raven report error
                RavenUtils.reportError(new Exception("An error occurred joining the group"), getBaseExtras(response));
            }

            @Override
            protected void onFailureCompletion() {
                //Reset the state
                mContent.toggleFollowed();
                setData(mContent, mType);

                //Mark as complete
                mRequestInFlight = false;
            }
        });
    }

    /*
     * Follow or unfollow forum
     */
    private void followForum() {
        //Build endpoint
        String endpoint = mContent.isFollowed()
                ? Endpoints.followForum(mContent.getId())
                : Endpoints.unfollowForum(mContent.getId());

        // True after the toggle follows the forum and false unfollows it. A failure reverts the
        // flag and redraws, as in the other request methods.
        Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                //Mark as complete
                mRequestInFlight = false;
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                //Raven report error
                RavenUtils.reportError(new Exception("An error occurred following the forum"), getBaseExtras(response));
            }

            @Override
            protected void onFailureCompletion() {
                //Reset the state
                mContent.toggleFollowed();
                setData(mContent, mType);

                //Mark as complete
                mRequestInFlight = false;
            }
        });
    }

    /*
     * Attend or unattend event
     */
    private void attendEvent() {
        //Build endpoint
        String endpoint = mContent.isFollowed()
                ? Endpoints.attendEvent(mContent.getId())
                : Endpoints.unattendEvent(mContent.getId());

        // True after the toggle attends the event and false unattends it. A failure reverts the
        // flag and redraws, as in the other request methods.
        Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                //Mark as complete
                mRequestInFlight = false;
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                //Raven report error
                RavenUtils.reportError(new Exception("An error occurred attending the event"), getBaseExtras(response));
            }

            @Override
            protected void onFailureCompletion() {
                //Reset the state
                mContent.toggleFollowed();
                setData(mContent, mType);

                //Mark as complete
                mRequestInFlight = false;
            }
        });
    }

    /**
     * Build the base extras map for raven
     *
     * @param response server response to report
     */
    private HashMap<String, String> getBaseExtras(String response) {
        // Holds a single entry keyed server_error with the raw response text. A null response is
        // stored as a null value, which HashMap allows.
        HashMap<String, String> extras = new HashMap<>();
        extras.put("server_error", response);

        return extras;
    }
}
