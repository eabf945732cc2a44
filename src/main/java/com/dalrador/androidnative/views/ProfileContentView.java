package com.dalrador.androidnative.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.MembershipPostsActivity;
import com.dalrador.androidnative.enums.ContentTypes;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.responses.AlbumsResponse;
import com.dalrador.androidnative.models.responses.EventsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Section of a member profile that fetches the first three posts, albums or events for one
 * membership and lists them, with a header, statistic count and progress overlay.
 */
public class ProfileContentView extends LinearLayout {

    /*
     * Member Variables
     */
    private String mContentType;

    private String mEndpoint;

    private String mOrientation;

    private Membership mMembership;

    private ArrayList<Object> mDataset;

    private ArrayList<View> mViewList;

    /*
     * View Variables
     */
    private TextView mContentTypeText;

    private TextView mViewAllText;

    private FrameLayout mProgressBarView;

    private ProgressBar mProgressBar;

    private TextView mStatisticCountText;

    private View mProfileContentHeaderDivider;

    private View mProfileContentFooterDivider;

    private LinearLayout mProfileContentViewContentContainer;


    /*
     * Constructors
     */
    public ProfileContentView(Context context) {
        super(context);
        initView();
    }

    public ProfileContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only the XML constructors read attributes; with the one-argument constructor
        // mOrientation stays null and the list is vertical.
        initAttrs(attrs);
    }

    public ProfileContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    /*
     * Helpers
     */
    private void initAttrs(@Nullable AttributeSet attrs) {
        // initView runs on both paths, so the views always exist even when no attributes could be
        // read.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ProfileContentView);

        //  Attrs are not available
        if (ta == null) {
            initView();
            return;
        }

        //  Attrs are available
        try {
            //  Orientation
            mOrientation = ta.getString(0);
        } finally {
            ta.recycle();
        }

        //  Init the views
        initView();
    }

    private void initView() {
        //  Inflate view
        inflate(getContext(), R.layout.profile_content_view, this);

        //  Set the view variables
        mProfileContentViewContentContainer = (LinearLayout) findViewById(R.id.profile_content_view_content_container);
        mContentTypeText = (TextView) findViewById(R.id.profile_content_view_type);
        mStatisticCountText = (TextView) findViewById(R.id.profile_content_view_stat_count);
        mViewAllText = (TextView) findViewById(R.id.profile_content_view_view_all_text);
        mProgressBarView = (FrameLayout) findViewById(R.id.profile_content_view_progress_view);
        mProgressBar = (ProgressBar) findViewById(R.id.profile_content_view_progress_bar);
        mProfileContentHeaderDivider = findViewById(R.id.profile_content_header_divider);
        mProfileContentFooterDivider = findViewById(R.id.profile_content_footer_divider);

        //  "View all posts" opens the member's posts
        mViewAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMembership != null && ContentTypes.post.toString().equals(mContentType)) {
                    getContext().startActivity(MembershipPostsActivity.newIntent(getContext(), mMembership.id));
                }
            }
        });

        //  Init the dataset and viewlist
        mDataset = new ArrayList<>();
        mViewList = new ArrayList<>();

        //  Apply the parameters from the XML
        applyAttrsParams();
    }

    private void applyAttrsParams() {
        //  Orientation
        try {
            // Only a value equal to the horizontal string resource gives a horizontal list; null
            // or any other value gives vertical.
            if (mOrientation != null && mOrientation.equals(getResources().getString(R.string.horizontal))) {
                mProfileContentViewContentContainer.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                mProfileContentViewContentContainer.setOrientation(LinearLayout.VERTICAL);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    private void getData() {
        //  Set the request parameters
        Map<String, Object> params = new HashMap<>();
        // Every section shows at most three items from the first page.
        params.put("limit", "3");
        params.put("page", "1");

        //  Format the endpoint
        String endpoint = String.format(mEndpoint, mMembership.id);


        //  Make the request to the server
        Request.get(
                getContext(),
                endpoint,
                params,
                new CustomHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String response) {
                        ContentTypes contentType = null;
                        //  Get the enum
                        try {
                            // mContentType must match a ContentTypes constant name exactly;
                            // otherwise nothing is rendered but the container is still revealed
                            // and the progress hidden.
                            contentType = ContentTypes.valueOf(mContentType);
                        } catch (IllegalArgumentException e) {
                            DLog.w("Enum for type " + mContentType + " could not be determined.");
                        }

                        //  Render data
                        if (contentType != null) {
                            switch (contentType) {
                                case post:
                                    renderData(Dalrador.mGson.fromJson(response, Post[].class));
                                    break;

                                case album:
                                    // Posts arrive as a bare JSON array, while albums and events
                                    // arrive wrapped in a response object with a data array.
                                    renderData(Dalrador.mGson.fromJson(response, AlbumsResponse.class));
                                    break;

                                case event:
                                    renderData(Dalrador.mGson.fromJson(response, EventsResponse.class));
                                    break;
                            }
                        }

                        //  Reveal data
                        mProfileContentViewContentContainer.setVisibility(VISIBLE);

                        //  Hide progress after 250ms
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressBarView();
                                    }
                                },
                                250
                        );
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String response) {
                        DLog.e("There was an error retrieving the profile data.");
                        DLog.e(response);

                        Toast.makeText(getContext(), getContext().getString(R.string.profile_content_view_error), Toast.LENGTH_SHORT).show();

                        HashMap<String, String> optionalData = new HashMap<>();
                        optionalData.put("server_error", response);
                        RavenUtils.reportError(new Exception("There was an error getting the profile data"), optionalData);
                    }

                    @Override
                    protected void onFailureCompletion() {
                        //  Reveal the container and hide progress
                        mProfileContentViewContentContainer.setVisibility(VISIBLE);
                        hideProgressBarView();
                    }
                });
    }

    private void renderData(Post[] data) {
        //  Save the size of the data
        int size = data.length;

        for (int i = 0; i < size; i++) {
            //  Set the data in the dataset
            mDataset.add(data[i]);

            //  Create a new post view
            PostView postView = new PostView(getContext());

            //  Set the data for the post
            postView.setData(data[i]);

            //  Make the post view clickable
            postView.setClickable(true);

            //  Enable the click listener on the post view
            postView.enableClickListener();

            //  Check if the object is the last item
            if ((i != size - 1)) {
                //  Create layout params from LinearLayout
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                );

                //  Set the margins for the layout params
                params.setMargins(0, 0, 0, (int)(8 * Dalrador.mDensity));

                //  Set the layout params on the view
                postView.setLayoutParams(params);
            }

            //  Add the post view to the view hierarchy
            mProfileContentViewContentContainer.addView(postView);

            //  Add view to view list
            mViewList.add(postView);

            //  Hide the header/footer dividers
            mProfileContentHeaderDivider.setVisibility(GONE);
            mProfileContentFooterDivider.setVisibility(GONE);
        }
    }

    /**
     * Each album gets weight 1, so in a horizontal container the albums share the width equally; a
     * null data array renders nothing.
     */
    private void renderData(AlbumsResponse data) {
        if (data.data != null) {
            //  Save the size of the data
            int size = data.data.length;

            for (int i = 0; i < size; i++) {
                //  Set data in the dataset
                mDataset.add(data.data[i]);

                //  Create a new album view
                AlbumView albumView = new AlbumView(getContext());

                //  Set the data for the album view
                albumView.setData(data.data[i]);

                //  Make the album view clickable
                albumView.setClickable(true);

                //  Create layout params from LinearLayout
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                );

                //  Set the weight for the layout params
                params.weight = 1.0f;

                //  Set the layout params on the view
                albumView.setLayoutParams(params);

                //  Set the album view padding
                albumView.setPadding(
                        (int) Dalrador.mDensity * 2,
                        (int) Dalrador.mDensity * 2,
                        (int) Dalrador.mDensity * 2,
                        (int) Dalrador.mDensity * 2);

                //  Add the album view to the view hierarchy
                mProfileContentViewContentContainer.addView(albumView);

                //  Add the view to the view list
                mViewList.add(albumView);
            }
        }
    }

    /**
     * Every event except the last shows a bottom divider, so there is no divider under the final
     * row.
     */
    private void renderData(EventsResponse data) {
        if (data.data != null) {
            //  Save the size of the data
            int size = data.data.length;

            for (int i = 0; i < size; i++) {
                //  Set data in the dataset
                mDataset.add(data.data[i]);

                //  Create a new event view
                EventView eventView = new EventView(getContext());

                //  Set the data for the event view
                eventView.setData(data.data[i]);

                //  Make the event view clickable
                eventView.setClickable(true);

                //  Enable the click listener on the event view
                eventView.enableClickListener();

                //  Check if the object is the last item
                if ((i != size - 1)) {
                    //  Show the bottom divider for the event view
                    eventView.showBottomDivider();
                }

                //  Add the event view to the view hierarchy
                mProfileContentViewContentContainer.addView(eventView);

                //  Add the view to the view list
                mViewList.add(eventView);
            }
        }
    }


    /*
     * Interface Methods
     */
    public void setContentType(String contentType) {
        //  Store the content type
        mContentType = contentType;

        //  Get the enum
        ContentTypes contentTypeEnum = null;
        try {
            contentTypeEnum = ContentTypes.valueOf(mContentType);
        } catch (IllegalArgumentException e) {
            DLog.w("Enum for type " + mContentType + " could not be determined.");
        }

        //  Update view based off content type
        if (contentTypeEnum != null) {
            switch (contentTypeEnum) {
                case post:
                    mContentTypeText.setText(getResources().getString(R.string.profile_posts_content_view_header));
                    mViewAllText.setText(getResources().getString(R.string.profile_posts_content_view_view_all));
                    mEndpoint = getResources().getString(R.string.get_member_posts);

                    int postBackgroundColor = ResourcesCompat.getColor(getResources(), R.color.profile_posts_content_background, null);
                    mProfileContentViewContentContainer.setBackgroundColor(postBackgroundColor);
                    break;

                case album:
                    mContentTypeText.setText(getResources().getString(R.string.profile_albums_content_view_header));
                    mViewAllText.setText(getResources().getString(R.string.profile_albums_content_view_view_all));
                    mEndpoint = getResources().getString(R.string.get_member_albums);
                    break;

                case event:
                    mContentTypeText.setText(getResources().getString(R.string.profile_events_content_view_header));
                    mViewAllText.setText(getResources().getString(R.string.profile_events_content_view_view_all));
                    mEndpoint = getResources().getString(R.string.get_member_events);
                    break;
            }
        }
    }

    public void setStatisticCount(Integer count) {
        //  Set the statistic count
        mStatisticCountText.setText(Integer.toString(count));
    }

    public void setMembership(Membership membership) {
        //  Store the membership
        mMembership = membership;
    }

    /**
     * Requires a membership and content type; each call clears the old child views and shows the
     * progress overlay before requesting data.
     */
    public void loadData() {
        //  Make sure that the item has a membership and content type
        if ((mMembership != null) && (mContentType != null)) {
            //  Set the visibility for the progress bar view
            mProgressBarView.setVisibility(VISIBLE);
            // Alpha is reset because hideProgressBarView leaves it at 0 after an earlier load.
            mProgressBarView.setAlpha(1.0f);

            //  Set the visibility for the progress bar
            mProgressBar.setVisibility(View.VISIBLE);

            //  Hide the content container
            mProfileContentViewContentContainer.setVisibility(GONE);

            //  Remove all views from the ViewGroup
            mProfileContentViewContentContainer.removeAllViews();
            mViewList.clear();
            mDataset.clear();

            //  Get the data
            getData();
        } else {
            DLog.e("Membership or ContentType were not set for the ProfileContentView. Set these before calling `loadData`");
        }
    }

    private void hideProgressBarView() {
        //  Animate alpha to 0
        mProgressBarView
                .animate()
                .alpha(0.0f)
                .setDuration(300)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                //  After the animation is finished, set visibility to `GONE`
                                mProgressBarView.setVisibility(GONE);
                            }
                        }
                );
    }

    /**
     * Only children that are PostViews are updated; album and event children are skipped.
     */
    public void updateContentAvatars(String endpoint) {
        //  Retrieve the number of children in the `mProfileContentViewContentContainer`
        int size = mProfileContentViewContentContainer.getChildCount();

        //  Iterate through children nodes and update their avatars to that of the new one
        for (int i = 0; i < size; i++) {
            //  Make sure that the child is a PostView
            if (mProfileContentViewContentContainer.getChildAt(i) instanceof PostView) {
                ((PostView) mProfileContentViewContentContainer.getChildAt(i)).updateAvatar(endpoint);
            }
        }
    }

    public void handlePostUpdatedEvent(Intent intent) {
        //  Get the post that has been updated
        Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);

        //  Make sure that the data is not null
        if (post != null) {
            //  Determine the size of the content view
            int size = mViewList.size();

            //  Iterate through contents and update the data
            for (int i = 0; i < size; i++) {
                //  Check to see if the current view is a PostView
                if (mViewList.get(i) instanceof PostView) {
                    //  Save a reference to the PostView
                    PostView postView = (PostView) mViewList.get(i);

                    //  Check to see if the PostView's ID is the same as the updated post's ID
                    if ((postView.getData() != null) && (postView.getData().id == post.id)) {
                        //  Set the post on the PostView
                        postView.setData(post);

                        //  Leave for loop
                        break;
                    }
                }
            }
        }
    }

    public void handlePerformingContentOptionsActionOnContent(int postId, boolean performingContentOptionsAction) {
        //  Get the enum
        ContentTypes contentTypeEnum = null;
        try {
            contentTypeEnum = ContentTypes.valueOf(mContentType);
        } catch (IllegalArgumentException e) {
            DLog.w("Enum for type " + mContentType + " could not be determined.");
        }

        //  Perform action if enum is not null
        if (contentTypeEnum != null) {
            switch (contentTypeEnum) {
                case post:
                    //  Determine the size of the content view
                    int size = mViewList.size();

                    //  Iterate through contents and update the data
                    for (int i = 0; i < size; i++) {
                        //  Check to see if the current view is a PostView
                        if (mViewList.get(i) instanceof PostView) {
                            //  Save a reference to the PostView
                            PostView postView = (PostView) mViewList.get(i);

                            //  Check to see if the PostView's ID is the same as the given post ID
                            if ((postView.getData() != null) && (postView.getData().id == postId)) {
                                //  Get the post
                                Post post = ((PostView) mViewList.get(i)).getData();

                                //  Mark the post as performing a content options action or not performing one
                                post.setPerformingContentOptionsAction(performingContentOptionsAction);

                                //  Resave the post data
                                postView.setData(post);
                                // Indexing mDataset with a view-list position assumes both lists
                                // grew in step, one entry per rendered item.
                                mDataset.set(i, post);
                            }
                        }
                    }
                    break;
            }
        }
    }


}
