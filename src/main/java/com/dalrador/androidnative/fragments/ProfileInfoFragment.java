/*
 * Builds a member profile screen with four sections: basic info (joined date, address, website,
 * email), groups, statistics and hashtags. onCreateView finds every view and wires its tap
 * handler. A caller then passes a Membership through setData and calls initialize, which needs
 * both the views and the membership to exist. initialize fills the section headers, renders info
 * and statistics straight from the Membership, and starts two Request.get calls whose callbacks
 * render the groups and hashtags later. Taps open other activities or system intents for maps,
 * browser and mail, and a scroll listener keeps a top-of-list flag for isScrolledToTop.
 */
package com.dalrador.androidnative.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.MemberGroupsActivity;
import com.dalrador.androidnative.activities.MembershipInfoActivity;
import com.dalrador.androidnative.activities.MembershipListActivity;
import com.dalrador.androidnative.activities.MembershipTagsActivity;
import com.dalrador.androidnative.activities.SearchActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.MembershipActivityTypes;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.GroupsResponse;
import com.dalrador.androidnative.models.responses.TagsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.ProfileInfoGroupView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Headers;

@SuppressWarnings( {"CanBeFinal", "RedundantSuppression"} )
public class ProfileInfoFragment extends BaseDalradorFragment {
    // Sent as the "limit" parameter of the tags request. renderProfileHashtags has exactly four
    // hashtag TextViews, so it shows at most the first four entries whatever the server returns.
    private static final int TAGS_LOAD_LIMIT = 4;
    // Sent as the "limit" parameter of the member-groups request. Every group returned gets its
    // own row in mGroupsContentView.
    private static final int GROUPS_LOAD_LIMIT = 20;

    // Watched by the scroll listener set up in onCreateView and scrolled by scrollToTop.
    private NestedScrollView mScrollView;
    private LinearLayout mInfoView;
    private TextView mInfoHeaderText;
    private LinearLayout mInfoJoinedDateView;
    private TextView mInfoJoinedDateText;
    private LinearLayout mInfoLocationView;
    private TextView mInfoLocationText;
    private LinearLayout mInfoUrlView;
    private TextView mInfoUrlText;
    private LinearLayout mInfoContactView;
    private TextView mInfoContactText;
    // Each section has its own OverlayLoader. It is made visible when that section starts loading
    // and hidden once the section is rendered or its request fails.
    private OverlayLoader mInfoOverlayLoader;

    private LinearLayout mGroupsView;
    private TextView mGroupsHeaderText;
    private LinearLayout mGroupsContentView;
    private OverlayLoader mGroupsOverlayLoader;

    private LinearLayout mStatsView;
    private TextView mStatsHeaderText;
    private LinearLayout mStatsRankInformationView;
    private TextView mStatsRankInformationText;
    private TextView mStatsFollowersText;
    private TextView mStatsFollowingText;
    private LinearLayout mStatsLikesView;
    private TextView mStatsLikesGivenText;
    private TextView mStatsLikesReceivedText;
    private OverlayLoader mStatsOverlayLoader;

    private LinearLayout mHashtagsView;
    private TextView mHashtagsHeaderText;
    private TextView mHashtagsHashtag1Text;
    private TextView mHashtagsHashtag2Text;
    private TextView mHashtagsHashtag3Text;
    private TextView mHashtagsHashtag4Text;
    private OverlayLoader mHashtagsOverlayLoader;

    // Stays null until setData is called. The views and their tap handlers exist before that, so
    // every handler that reads it checks for null first.
    private @Nullable
    Membership mMembership;

    // Starts true because a newly shown scroll view sits at its top. After that only the scroll
    // listener changes it.
    private boolean mIsScrolledToTop = true;

    // Takes no arguments bundle. The profile data comes later through setData.
    public static ProfileInfoFragment newInstance() {
        return new ProfileInfoFragment();
    }

    @SuppressWarnings( "RedundantSuppression" )
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

    }

    @SuppressWarnings( "deprecation" )
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate( R.layout.fragment_profile_info, container, false );

        mScrollView = view.findViewById( R.id.profile_info_scroll_view );
        // Records on every scroll change whether the view is at the top, so isScrolledToTop can
        // answer without asking the view.
        mScrollView.setOnScrollChangeListener( new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange( NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY ) {
                // Zero or any negative offset counts as the top. For example, scrollY 0 gives true
                // and scrollY 1 gives false.
                if( scrollY <= 0 )
                    mIsScrolledToTop = true;
                else
                    mIsScrolledToTop = false;
            }
        } );

        mInfoView = view.findViewById( R.id.profile_info_info_view );
        mInfoHeaderText = view.findViewById( R.id.profile_info_info_header_text );
        // As the groups and hashtags sections open their full lists, the info section's header
        // opens the member's full information.
        mInfoHeaderText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // A tap that comes before setData does nothing.
                if( mMembership != null )
                    startActivity( MembershipInfoActivity.newIntent( getContext(), mMembership.id ) );
            }
        } );
        mInfoJoinedDateView = view.findViewById( R.id.profile_info_info_joined_date_view );
        mInfoJoinedDateText = view.findViewById( R.id.profile_info_info_joined_date_text );
        mInfoLocationView = view.findViewById( R.id.profile_info_info_location_view );
        mInfoLocationText = view.findViewById( R.id.profile_info_info_location_text );
        mInfoLocationView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Uses the same getFormattedAddress value that renderProfileInfo shows. With an
                // empty address the row is hidden anyway, and the check also blocks a navigation
                // intent with no destination.
                if( mMembership != null && !mMembership.getFormattedAddress().isEmpty() ) {
                    // Uri.encode leaves spaces and commas as they are and percent-encodes other
                    // reserved characters. For example, "A&B Rd, Town" becomes "A%26B Rd, Town".
                    // The "google.navigation:" scheme asks Google Maps to start navigation to that
                    // query.
                    Uri gmmIntentUri = Uri.parse( "google.navigation:q=" + Uri.encode( mMembership.getFormattedAddress(), " ," ) );
                    Intent mapIntent = new Intent( Intent.ACTION_VIEW, gmmIntentUri );
                    startActivity( mapIntent );
                }
            }
        } );
        mInfoUrlView = view.findViewById( R.id.profile_info_info_url_view );
        mInfoUrlText = view.findViewById( R.id.profile_info_info_url_text );
        mInfoUrlView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The null and empty checks match the ones renderProfileInfo uses to decide
                // whether this row is shown.
                if( mMembership != null && mMembership.url != null && !mMembership.url.isEmpty() ) {
                    Intent intent = new Intent( Intent.ACTION_VIEW );
                    String url = mMembership.url;
                    if( Uri.parse( url ).getScheme() == null )
                        url = "http://" + url;
                    intent.setData( Uri.parse( url ) );
                    startActivity( intent );
                }
            }
        } );
        mInfoContactView = view.findViewById( R.id.profile_info_info_contact_view );
        mInfoContactText = view.findViewById( R.id.profile_info_info_contact_text );
        mInfoContactView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( mMembership != null && mMembership.emailAddress != null && !mMembership.emailAddress.isEmpty() ) {
                    Intent intent = new Intent( Intent.ACTION_VIEW );
                    // A "mailto:" URI with ACTION_VIEW lets the system pick an email app for the
                    // stored address.
                    String url = "mailto:" + mMembership.emailAddress;
                    intent.setData( Uri.parse( url ) );
                    startActivity( intent );
                }
            }
        } );
        mInfoOverlayLoader = view.findViewById( R.id.profile_info_info_overlay_loader );

        mGroupsView = view.findViewById( R.id.profile_info_groups_view );
        mGroupsHeaderText = view.findViewById( R.id.profile_info_groups_container_header_text );
        // The "see list" row opens the member's full group list, while the section itself only
        // shows the rows loaded here.
        LinearLayout seeGroupsListView = view.findViewById( R.id.profile_info_groups_see_list_view );
        seeGroupsListView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( mMembership != null ) {
                    startActivity(
                            MemberGroupsActivity.newIntent(
                                    getContext(),
                                    mMembership.id
                            )
                    );
                }
            }
        } );
        mGroupsContentView = view.findViewById( R.id.profile_info_groups_content_container );
        mGroupsOverlayLoader = view.findViewById( R.id.profile_info_groups_overlay_loader );

        mStatsView = view.findViewById( R.id.profile_info_stats_view );
        mStatsHeaderText = view.findViewById( R.id.profile_info_stats_header_text );
        mStatsRankInformationView = view.findViewById( R.id.profile_info_stats_rank_information_view );
        mStatsRankInformationText = view.findViewById( R.id.profile_info_stats_rank_information_text );
        mStatsFollowersText = view.findViewById( R.id.profile_info_stats_followers_text );
        mStatsFollowersText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Opens the membership list in FOLLOWERS mode for this member. The following
                // handler below is the same except for the FOLLOWING mode.
                if( mMembership != null ) {
                    startActivity(
                            MembershipListActivity.newIntent(
                                    getContext(),
                                    mMembership.id,
                                    MembershipActivityTypes.FOLLOWERS,
                                    -1
                            )
                    );
                }
            }
        } );
        mStatsFollowingText = view.findViewById( R.id.profile_info_stats_following_text );
        mStatsFollowingText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( mMembership != null ) {
                    startActivity(
                            MembershipListActivity.newIntent(
                                    getContext(),
                                    mMembership.id,
                                    MembershipActivityTypes.FOLLOWING,
                                    -1
                            )
                    );
                }

            }
        } );
        mStatsLikesView = view.findViewById( R.id.profile_info_stats_likes_view );
        mStatsLikesGivenText = view.findViewById( R.id.profile_info_stats_likes_given_text );
        mStatsLikesReceivedText = view.findViewById( R.id.profile_info_stats_likes_received_text );
        mStatsOverlayLoader = view.findViewById( R.id.profile_info_stats_overlay_loader );

        mHashtagsView = view.findViewById( R.id.profile_info_hashtags_view );
        mHashtagsHeaderText = view.findViewById( R.id.profile_info_hashtags_header_text );
        LinearLayout seeHashtagsListView = view.findViewById( R.id.profile_info_hashtags_see_list_view );
        seeHashtagsListView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( mMembership != null )
                    startActivity(
                            MembershipTagsActivity.newIntent(
                                    getContext(),
                                    mMembership.id
                            )
                    );
            }
        } );
        // The text passed to search is the displayed text, which renderProfileHashtags has already
        // prefixed with "#". The other three hashtag handlers work the same way on their own
        // views.
        mHashtagsHashtag1Text = view.findViewById( R.id.profile_info_hashtags_hashtag_1 );
        mHashtagsHashtag1Text.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity(
                        SearchActivity.newIntent(
                                getContext(),
                                mHashtagsHashtag1Text.getText().toString()
                        )
                );
            }
        } );
        mHashtagsHashtag2Text = view.findViewById( R.id.profile_info_hashtags_hashtag_2 );
        mHashtagsHashtag2Text.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity(
                        SearchActivity.newIntent(
                                getContext(),
                                mHashtagsHashtag2Text.getText().toString()
                        )
                );
            }
        } );
        mHashtagsHashtag3Text = view.findViewById( R.id.profile_info_hashtags_hashtag_3 );
        mHashtagsHashtag3Text.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity(
                        SearchActivity.newIntent(
                                getContext(),
                                mHashtagsHashtag3Text.getText().toString()
                        )
                );
            }
        } );
        mHashtagsHashtag4Text = view.findViewById( R.id.profile_info_hashtags_hashtag_4 );
        mHashtagsHashtag4Text.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity(
                        SearchActivity.newIntent(
                                getContext(),
                                mHashtagsHashtag4Text.getText().toString()
                        )
                );
            }
        } );
        mHashtagsOverlayLoader = view.findViewById( R.id.profile_info_hashtags_overlay_loader );

        return view;
    }

    // Needs onCreateView to have run, because every render method writes to the views it found,
    // and needs setData to have supplied a membership. Without a membership it only logs and
    // returns, and the initialized flag stays false.
    @Override
    public void initialize() {
        if( mMembership == null ) {
            DLog.e( "A membership must be set before initializing this fragment. Try calling `setData` first." );
            return;
        }
        // The flag is set only after the membership check passes, so a failed call leaves the
        // fragment marked as not initialized.
        mIsInitialized = true;

        // Headers are filled first because they depend only on the membership name, not on any
        // section's data.
        setBaseData();

        // The info section renders at once from the Membership. The hashtag call only starts a
        // request, and its section fills in when the response arrives.
        renderProfileInfo();
        getProfileHashtags();

        // When statistics is null neither branch below runs. The stats and groups sections then
        // keep the visibility they had from the inflated layout, and no groups request is made.
        if( mMembership != null && mMembership.statistics != null ) {
            renderProfileStats();
            // Groups are fetched only when the statistics report at least one. This avoids a
            // request for a member with no groups, and in that case the section is hidden at once.
            if( mMembership.statistics.groups != null && mMembership.statistics.groups.count > 0 )
                getProfileGroups();
            else
                mGroupsView.setVisibility( View.GONE );
        }
    }

    // Only stores the membership. Nothing is rendered until initialize is called.
    public void setData( @NonNull Membership membership ) {
        mMembership = membership;
    }

    // Puts the same name into all four section header templates and upper-cases the whole result.
    private void setBaseData() {
        if( mMembership != null ) {
            String name;
            // Type "P" profiles get the localized "page" string in place of a first name.
            if( mMembership.type.equals( "P" ) ) {
                name = getResources().getString( R.string.page );
            } else
                name = mMembership.firstName;

            // The template is formatted first and then the whole string is upper-cased, so both
            // the template words and the inserted name come out in capitals.
            mInfoHeaderText.setText(
                    String.format(
                            getResources().getString( R.string.profile_info_info_header ),
                            name
                    ).toUpperCase()
            );

            mGroupsHeaderText.setText(
                    String.format(
                            getResources().getString( R.string.profile_info_groups_header ),
                            name
                    ).toUpperCase()
            );

            mStatsHeaderText.setText(
                    String.format(
                            getResources().getString( R.string.profile_info_stats_header ),
                            name
                    ).toUpperCase()
            );

            mHashtagsHeaderText.setText(
                    String.format(
                            getResources().getString( R.string.profile_info_hashtags_header ),
                            name
                    ).toUpperCase()
            );
        }
    }

    // Shows or hides each of the four info rows by whether its field has a value. It hides the
    // whole section when none of them does.
    private void renderProfileInfo() {
        mInfoOverlayLoader.setVisibility( View.VISIBLE );
        if( mMembership == null ) {
            mInfoView.setVisibility( View.GONE );
            return;
        }
        mInfoView.setVisibility( View.VISIBLE );
        // Becomes true as soon as any row gets content. It decides at the end whether the section
        // stays visible.
        boolean includeInfo = false;

        if( mMembership.dateJoined != null ) {
            Calendar calendar = Calendar.getInstance();
            // Date(long) takes milliseconds since the epoch, so the getEpochTime result is used as
            // milliseconds. The Calendar then holds that moment in the device's default time zone
            // for the month/day/year formatting.
            calendar.setTime( new Date( TimestampUtils.getEpochTime( mMembership.dateJoined.utcFormatted ) ) );

            String formatString = TimestampUtils.getMonthDayYearString( getContext(), calendar );

            // Pages read "created" and other memberships read "joined", using the same formatted
            // date.
            if( mMembership.type.equals( "P" ) )
                mInfoJoinedDateText.setText(
                        String.format(
                                getResources().getString( R.string.date_created_string ),
                                formatString
                        )
                );
            else
                mInfoJoinedDateText.setText(
                        String.format(
                                getResources().getString( R.string.date_joined_string ),
                                formatString
                        )
                );
            includeInfo = true;
        } else
            mInfoJoinedDateView.setVisibility( View.GONE );

        // The same formatted address is read again by the location tap handler, which is why both
        // places use getFormattedAddress.
        if( !mMembership.getFormattedAddress().isEmpty() ) {
            mInfoLocationText.setText( mMembership.getFormattedAddress() );
            mInfoLocationView.setVisibility( View.VISIBLE );
            includeInfo = true;
        } else
            mInfoLocationView.setVisibility( View.GONE );

        if( mMembership.url != null && !mMembership.url.isEmpty() ) {
            mInfoUrlText.setText( mMembership.url );
            mInfoUrlView.setVisibility( View.VISIBLE );
            includeInfo = true;
        } else
            mInfoUrlView.setVisibility( View.GONE );

        if( mMembership.emailAddress != null && !mMembership.emailAddress.isEmpty() ) {
            mInfoContactText.setText( mMembership.emailAddress );
            mInfoContactView.setVisibility( View.VISIBLE );
            includeInfo = true;
        } else
            mInfoContactView.setVisibility( View.GONE );


        mInfoOverlayLoader.hide();

        // If every row was hidden, for example a membership with no join date, address, URL or
        // email, the empty section card is removed as well.
        if( !includeInfo ) {
            mInfoView.setVisibility( View.GONE );
        }
    }

    // Clears old rows, then asks for up to GROUPS_LOAD_LIMIT groups. A successful response is
    // rendered by renderProfileGroups. A failure is logged and reported, and the loader is hidden.
    private void getProfileGroups() {
        mGroupsOverlayLoader.setVisibility( View.VISIBLE );

        if( mMembership != null ) {
            // Clearing before the request means a second call to initialize does not add a second
            // copy of each group row.
            mGroupsContentView.removeAllViews();
            HashMap<String, Object> params = new HashMap<>();
            params.put( "limit", GROUPS_LOAD_LIMIT );

            Request.get(
                    getContext(),
                    Endpoints.getMemberGroups( mMembership.id ),
                    params,
                    new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess( int statusCode, Headers headers, String responseBody ) {
                            // The body is parsed with the shared Gson instance. A body that parses
                            // to null or has no data makes renderProfileGroups hide the section.
                            renderProfileGroups( Dalrador.mGson.fromJson( responseBody, GroupsResponse.class ) );
                        }

                        @Override
                        protected void onFailure( int statusCode, Headers headers, String responseBody ) {
                            // The raw response body goes both to the log and to the error report
                            // under the "server_error" key, so the server's message can be seen
                            // with the report.
                            DLog.e( "There was an error getting the profile groups: " + responseBody );
                            HashMap<String, String> extras = new HashMap<>();
                            extras.put( "server_error", responseBody );
                            RavenUtils.reportError(
                                    new Exception( "There was an error getting the profile groups" ),
                                    extras
                            );
                        }

                        @Override
                        protected void onFailureCompletion() {
                            // On the failure path the loader is hidden here. On the success path
                            // renderProfileGroups hides it.
                            mGroupsOverlayLoader.hide();
                        }
                    }
            );
        }
    }

    // Runs from the request callback, so by the time it runs the fragment may have lost its
    // context.
    private void renderProfileGroups( GroupsResponse groups ) {
        mGroupsView.setVisibility( View.VISIBLE );
        // The section is hidden, and nothing is added, when the fragment has no context (for
        // example after it is detached), when no membership is set, or when the response has no
        // groups. An empty array with length 0 counts the same as a missing one.
        if( getContext() == null || mMembership == null || groups == null || groups.data == null || groups.data.length <= 0 ) {
            mGroupsView.setVisibility( View.GONE );
            return;
        }

        // Adds one ProfileInfoGroupView per group in response order. Twenty groups from the
        // server, for example, give twenty rows.
        for( Group group : groups.data ) {
            ProfileInfoGroupView profileInfoGroupView = new ProfileInfoGroupView( getContext() );
            profileInfoGroupView.setData( group );
            mGroupsContentView.addView( profileInfoGroupView );
        }

        mGroupsOverlayLoader.hide();
    }

    // Builds the follower, following and likes lines from mMembership.statistics. Any missing
    // count is shown as 0, and the rank row is always hidden.
    private void renderProfileStats() {
        boolean includeStats = false;
        mStatsOverlayLoader.setVisibility( View.VISIBLE );
        if( mMembership == null ) {
            mStatsView.setVisibility( View.GONE );
            return;
        }
        mStatsView.setVisibility( View.VISIBLE );

        mStatsRankInformationView.setVisibility( View.GONE );
        //TODO currently there is no data source for mStatsRankInformationText

        if( mMembership.statistics != null ) {
            // A missing followers or following object counts as zero, so the lines still render.
            // For example, following == null shows the zero-count plural form.
            int followersCount = 0;
            if( mMembership.statistics.followers != null )
                followersCount = mMembership.statistics.followers.count;
            int followingCount = 0;
            if( mMembership.statistics.following != null )
                followingCount = mMembership.statistics.following.count;

            // getQuantityString picks the plural form for the count and also formats the count
            // into it. With a count of 1 an English locale uses the "one" form, and with 5 the
            // "other" form.
            String followersString = getResources().getQuantityString(
                    R.plurals.profile_followers_count,
                    followersCount,
                    followersCount
            );

            String followingString = getResources().getQuantityString(
                    R.plurals.profile_following_count,
                    followingCount,
                    followingCount
            );

            // The followers text ends with ", " so that it reads as one line with the following
            // text next to it.
            mStatsFollowersText.setText( String.format( "%1$s, ", followersString ) );
            mStatsFollowersText.setVisibility( View.VISIBLE );

            mStatsFollowingText.setText( String.format( "%1$s", followingString ) );
            mStatsFollowingText.setVisibility( View.VISIBLE );
            includeStats = true;

            // The likes row is shown only when a likes object exists. Inside it, a missing given
            // or received count falls back to 0 the same way as followers.
            if( mMembership.statistics.likes != null ) {
                mStatsLikesView.setVisibility( View.VISIBLE );
                int likesGivenCount = 0;
                if( mMembership.statistics.likes.given != null )
                    likesGivenCount = mMembership.statistics.likes.given.count;
                int likesReceivedCount = 0;
                if( mMembership.statistics.likes.received != null )
                    likesReceivedCount = mMembership.statistics.likes.received.count;

                mStatsLikesGivenText.setText(
                        getResources().getQuantityString(
                                R.plurals.profile_likes_given_count,
                                likesGivenCount,
                                likesGivenCount
                        )
                );
                mStatsLikesReceivedText.setText(
                        getResources().getQuantityString(
                                R.plurals.profile_likes_received_count,
                                likesReceivedCount,
                                likesReceivedCount
                        )
                );
            } else
                mStatsLikesView.setVisibility( View.GONE );

        }

        // includeStats is set whenever statistics exist, so the section is hidden only when
        // mMembership.statistics is null.
        if( !includeStats )
            mStatsView.setVisibility( View.GONE );

        // This section has no request, so its loader is hidden directly once rendering ends.
        mStatsOverlayLoader.setVisibility( View.GONE );
    }

    // Asks for up to TAGS_LOAD_LIMIT of the member's tags. Success goes to renderProfileHashtags.
    // Failure is logged and reported, and the loader is hidden.
    private void getProfileHashtags() {
        mHashtagsOverlayLoader.setVisibility( View.VISIBLE );

        if( mMembership != null ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put( "limit", TAGS_LOAD_LIMIT );

            Request.get(
                    getContext(),
                    Endpoints.getMemberTags( mMembership.id ),
                    params,
                    new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess( int statusCode, Headers headers, String responseBody ) {
                            // The response is parsed with the shared Gson into a TagsResponse. A
                            // null result or empty data makes renderProfileHashtags hide the
                            // section.
                            renderProfileHashtags(
                                    Dalrador.mGson.fromJson(
                                            responseBody,
                                            TagsResponse.class
                                    )
                            );
                        }

                        @Override
                        protected void onFailure( int statusCode, Headers headers, String responseBody ) {
                            DLog.e( "There was an error getting the profile tags: " + responseBody );
                            HashMap<String, String> extras = new HashMap<>();
                            extras.put( "server_error", responseBody );
                            RavenUtils.reportError(
                                    new Exception( "There was an error getting the profile tags" ),
                                    extras
                            );
                        }

                        @Override
                        protected void onFailureCompletion() {
                            // On the failure path the loader is hidden here. On the success path
                            // renderProfileHashtags hides it, but only when there is at least one
                            // tag.
                            mHashtagsOverlayLoader.hide();
                        }
                    }
            );
        }
    }

    // Fills up to four fixed TextViews from the first four tags, adding a leading "#" where one is
    // missing.
    private void renderProfileHashtags( TagsResponse tags ) {
        if( tags == null || tags.data == null || tags.data.length <= 0 ) {
            mHashtagsView.setVisibility( View.GONE );
            return;
        }

        mHashtagsView.setVisibility( View.VISIBLE );

        // All four views are hidden before filling, so a later response with fewer tags does not
        // leave old ones showing. For example, two tags show views 1 and 2 and leave 3 and 4
        // hidden.
        mHashtagsHashtag1Text.setVisibility( View.GONE );
        mHashtagsHashtag2Text.setVisibility( View.GONE );
        mHashtagsHashtag3Text.setVisibility( View.GONE );
        mHashtagsHashtag4Text.setVisibility( View.GONE );

        if( tags.data.length > 0 ) {
            String text = tags.data[0].text;
            // Tags already starting with "#" keep their text. "travel" is shown as "#travel",
            // while "#food" stays "#food".
            if( !tags.data[0].text.startsWith( "#" ) )
                text = "#" + tags.data[0].text;

            mHashtagsHashtag1Text.setText( text );
            mHashtagsHashtag1Text.setVisibility( View.VISIBLE );
        }
        if( tags.data.length > 1 ) {
            String text = tags.data[1].text;
            if( !tags.data[1].text.startsWith( "#" ) )
                text = "#" + tags.data[1].text;

            mHashtagsHashtag2Text.setText( text );
            mHashtagsHashtag2Text.setVisibility( View.VISIBLE );
        }
        if( tags.data.length > 2 ) {
            String text = tags.data[2].text;
            if( !tags.data[2].text.startsWith( "#" ) )
                text = "#" + tags.data[2].text;

            mHashtagsHashtag3Text.setText( text );
            mHashtagsHashtag3Text.setVisibility( View.VISIBLE );
        }
        if( tags.data.length > 3 ) {
            String text = tags.data[3].text;
            if( !tags.data[3].text.startsWith( "#" ) )
                text = "#" + tags.data[3].text;

            mHashtagsHashtag4Text.setText( text );
            mHashtagsHashtag4Text.setVisibility( View.VISIBLE );
        }

        mHashtagsOverlayLoader.hide();
    }

    // Returns the flag the scroll listener keeps up to date, with no need to read the view's
    // current position.
    public boolean isScrolledToTop() {
        return mIsScrolledToTop;
    }

    // Scrolls the NestedScrollView to its top. The scroll listener then sets mIsScrolledToTop to
    // true once scrollY reaches 0.
    public void scrollToTop() {
        mScrollView.fullScroll( View.FOCUS_UP );
    }

    // Returns a string resource id, not the text, so the caller resolves it in its own context.
    @Override
    public int getTitle() {
        return R.string.profile_info_title;
    }

}
