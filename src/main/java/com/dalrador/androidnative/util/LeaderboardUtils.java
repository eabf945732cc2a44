/*
 * Turns a JSON leaderboard response into a list of Leaderboard objects, one for each section the
 * response contains. getLeaderboards walks a fixed set of paths under three top-level objects,
 * "contributors", "profiles" and "viewers". For each path whose innermost "data" object exists, it
 * passes that object's JSON text, with a matching Leaderboards constant, to getLeaderboard.
 * getLeaderboard parses the text into a Membership through the Gson instance held on Dalrador,
 * then pairs it with an icon, title, request string and score resource chosen by the constant. The
 * class holds no state and is used only through its static methods.
 */
package com.dalrador.androidnative.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Leaderboard;
import com.dalrador.androidnative.enums.Leaderboards;
import com.dalrador.androidnative.models.Membership;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardUtils {

    /**
     * Throwing here means the class cannot be instantiated even through reflection, so every call
     * must go through the static methods.
     */
    private LeaderboardUtils() {
        throw new InstantiationError( "Creating instances of this class is not allowed." );
    }

    /**
     * The list follows the order of the checks below, not the order of keys in the JSON. That
     * order is: contributor overall, logins, posts, shares received, shares given, followers,
     * comments received, comments given, stream duration, streams started, likes received, likes
     * given, profile opens and viewer overall. A branch that is absent is skipped, so a response
     * holding only "logins" data yields a one-element list.
     */
    public static ArrayList<Leaderboard> getLeaderboards( Context context, String leaderboardResults ) {
        ArrayList<Leaderboard> leaderboards = new ArrayList<>();
        try {
            // Malformed text throws JSONException here, which jumps to the catch below and returns
            // the list while it is still empty.
            JSONObject leaderboardObj = new JSONObject( leaderboardResults );
            // All three getJSONObject calls throw if their key is missing or is not an object. A
            // response that lacks "viewers" therefore returns an empty list, even when
            // "contributors" is fully populated.
            JSONObject contributors = leaderboardObj.getJSONObject( "contributors" );
            JSONObject profiles = leaderboardObj.getJSONObject( "profiles" );
            JSONObject viewers = leaderboardObj.getJSONObject( "viewers" );

            // Each level is checked with has() before getJSONObject, so an absent branch is simply
            // skipped. A key present with a JSON null value still passes has() but makes
            // getJSONObject throw. That ends parsing at the catch, keeping only the boards added
            // before it; for example, "top": null under "posts" drops posts and every later board.
            if ( contributors.has( "overall" ) ) {
                JSONObject overall = contributors.getJSONObject( "overall" );
                if ( overall.has( "top" ) && overall.getJSONObject( "top" ).has( "data" ) ) {
                    // The data object is written back to a string because getLeaderboard takes
                    // JSON text for Gson rather than a JSONObject.
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_overall,
                                                      overall.getJSONObject( "top" ).getJSONObject( "data" )
                                                              .toString() ) );
                }
            }

            if ( contributors.has( "logins" ) ) {
                JSONObject logins = contributors.getJSONObject( "logins" );
                if ( logins.has( "top" ) && logins.getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_logins,
                                                      logins.getJSONObject( "top" ).getJSONObject( "data" )
                                                              .toString() ) );
                }
            }

            if ( contributors.has( "posts" ) ) {
                JSONObject posts = contributors.getJSONObject( "posts" );
                if ( posts.has( "top" ) && posts.getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_posts,
                                                      posts.getJSONObject( "top" ).getJSONObject( "data" )
                                                              .toString() ) );
                }
            }

            if ( contributors.has( "shares" ) ) {
                JSONObject shares = contributors.getJSONObject( "shares" );
                // Shares has two independent sub-branches, "received" and "given", each nested as
                // received/top/data. Either one can produce a board without the other, and
                // received is always added first.
                if ( shares.has( "received" ) && shares.getJSONObject( "received" ).has( "top" ) && shares
                        .getJSONObject( "received" ).getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_shares_received, shares
                            .getJSONObject( "received" ).getJSONObject( "top" ).getJSONObject( "data" )
                            .toString() ) );
                }
                if ( shares.has( "given" ) && shares.getJSONObject( "given" ).has( "top" ) && shares
                        .getJSONObject( "given" ).getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_shares_given, shares
                            .getJSONObject( "given" ).getJSONObject( "top" ).getJSONObject( "data" )
                            .toString() ) );
                }
            }

            if ( contributors.has( "followers" ) ) {
                JSONObject followers = contributors.getJSONObject( "followers" );
                if ( followers.has( "top" ) && followers.getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_followers,
                                                      followers.getJSONObject( "top" ).getJSONObject( "data" )
                                                              .toString() ) );
                }
            }

            if ( contributors.has( "comments" ) ) {
                JSONObject comments = contributors.getJSONObject( "comments" );
                // Comments use the same received/given layout as shares. Received and given become
                // separate boards that share an icon and a score plural.
                if ( comments.has( "received" ) && comments.getJSONObject( "received" ).has( "top" ) && comments
                        .getJSONObject( "received" ).getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_comments_received,
                                                      comments.getJSONObject( "received" ).getJSONObject( "top" )
                                                              .getJSONObject( "data" ).toString() ) );
                }
                if ( comments.has( "given" ) && comments.getJSONObject( "given" ).has( "top" ) && comments
                        .getJSONObject( "given" ).getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_comments_given, comments
                            .getJSONObject( "given" ).getJSONObject( "top" ).getJSONObject( "data" )
                            .toString() ) );
                }
            }

            if ( contributors.has( "streams" ) ) {
                JSONObject streams = contributors.getJSONObject( "streams" );
                // Stream duration reads "duration" then "data" directly, with no "top" level in
                // between, unlike every other branch. It is added before the streams-started board
                // from the same "streams" object.
                if ( streams.has( "duration" ) && streams.getJSONObject( "duration" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_streams_duration, streams
                            .getJSONObject( "duration" ).getJSONObject( "data" ).toString() ) );
                }

                if ( streams.has( "top" ) && streams.getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_streams,
                                                      streams.getJSONObject( "top" ).getJSONObject( "data" )
                                                              .toString() ) );
                }
            }

            if ( contributors.has( "likes" ) ) {
                JSONObject likes = contributors.getJSONObject( "likes" );
                // Likes follow the same received/given pattern as shares and comments. Received is
                // checked and added first.
                if ( likes.has( "received" ) && likes.getJSONObject( "received" ).has( "top" ) && likes
                        .getJSONObject( "received" ).getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_likes_received, likes
                            .getJSONObject( "received" ).getJSONObject( "top" ).getJSONObject( "data" )
                            .toString() ) );
                }
                if ( likes.has( "given" ) && likes.getJSONObject( "given" ).has( "top" ) && likes
                        .getJSONObject( "given" ).getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.contributors_likes_given, likes
                            .getJSONObject( "given" ).getJSONObject( "top" ).getJSONObject( "data" )
                            .toString() ) );
                }
            }

            // The "profiles" and "viewers" objects each feed a single board. Both reuse the
            // top/data path used by most contributor branches.
            if ( profiles.has( "opens" ) ) {
                JSONObject opens = profiles.getJSONObject( "opens" );
                if ( opens.has( "top" ) && opens.getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.profiles_opens,
                                                      opens.getJSONObject( "top" ).getJSONObject( "data" )
                                                              .toString() ) );
                }
            }

            if ( viewers.has( "overall" ) ) {
                JSONObject overall = viewers.getJSONObject( "overall" );
                if ( overall.has( "top" ) && overall.getJSONObject( "top" ).has( "data" ) ) {
                    leaderboards.add( getLeaderboard( context, Leaderboards.viewers_overall,
                                                      overall.getJSONObject( "top" ).getJSONObject( "data" )
                                                              .toString() ) );
                }
            }

        } catch ( JSONException e ) {
            // The exception is only printed, and the caller still receives whatever boards were
            // collected before the failure. It cannot tell a partial result from a complete one.
            e.printStackTrace();
        }
        return leaderboards;
    }

    /**
     * Returns null only through the default branch, meaning a Leaderboards constant not listed in
     * the switch. Every constant passed by getLeaderboards has a case, so those calls never get
     * null from here.
     */
    @Nullable
    private static Leaderboard getLeaderboard( Context ctx, Leaderboards leaderboardType,
                                               String leaderboardResults ) {
        // Every leaderboard type parses its data into the same Membership class before the switch.
        // The JSON shape under "data" must therefore be the same across all branches.
        Membership top = Dalrador.mGson.fromJson( leaderboardResults, Membership.class );
        // Each case below builds a board from the same parts: a 24dp icon, a title string and a
        // request string resolved now, and a score resource id passed unresolved. That id is
        // presumably formatted later with the member's count.
        Resources res = ctx.getResources();
        switch ( leaderboardType ) {
            case contributors_logins:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_most_logins_24dp, null ),
                                        res.getString( R.string.leaderboard_title_logins ), top,
                                        res.getString( R.string.get_leaderboards_logins ),
                                        R.plurals.leaderboard_detail_score_logins );
            case contributors_posts:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_posts_24dp, null ),
                                        res.getString( R.string.leaderboard_title_posts ), top,
                                        res.getString( R.string.get_leaderboards_posts ),
                                        R.plurals.leaderboard_detail_score_posts );
            // The overall contributor board reuses the posts icon. It is told apart from the posts
            // board only by its title, request string and contributions plural.
            case contributors_overall:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_posts_24dp, null ),
                                        res.getString( R.string.leaderboard_title_contributor ), top,
                                        res.getString( R.string.get_leaderboards_contributors ),
                                        R.plurals.leaderboard_detail_score_contributions );
            // Shares received and shares given share both the icon and the shares plural, so only
            // the title and request strings distinguish them.
            case contributors_shares_received:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_share_24dp, null ),
                                        res.getString( R.string.leaderboard_title_most_shared ), top,
                                        res.getString( R.string.get_leaderboards_shares_received ),
                                        R.plurals.leaderboard_detail_score_shares );
            case contributors_shares_given:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_share_24dp, null ),
                                        res.getString( R.string.leaderboard_title_most_shares ), top,
                                        res.getString( R.string.get_leaderboards_shares_given ),
                                        R.plurals.leaderboard_detail_score_shares );
            case contributors_followers:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_following_24dp, null ),
                                        res.getString( R.string.leaderboard_title_followers ), top,
                                        res.getString( R.string.get_leaderboards_followers ),
                                        R.plurals.leaderboard_detail_score_followers );
            // Comments received and given share an icon and a plural. They differ in title and
            // request string, just like the two share boards.
            case contributors_comments_received:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_comment_24dp, null ),
                                        res.getString( R.string.leaderboard_title_comments_received ), top,
                                        res.getString( R.string.get_leaderboards_comments ),
                                        R.plurals.leaderboard_detail_score_comments );
            case contributors_comments_given:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_comment_24dp, null ),
                                        res.getString( R.string.leaderboard_title_comments ), top,
                                        res.getString( R.string.get_leaderboards_comments_given ),
                                        R.plurals.leaderboard_detail_score_comments );
            // Unlike every other case, this one passes a plain string id (R.string) as the last
            // argument rather than a plurals id. Any code that formats that argument must handle
            // both kinds of resource.
            case contributors_streams_duration:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_streams_24dp, null ),
                                        res.getString( R.string.leaderboard_title_longest_stream ), top,
                                        res.getString( R.string.get_leaderboards_stream_duration ),
                                        R.string.leaderboard_detail_score_streams_duration );
            case contributors_streams:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_streams_24dp, null ),
                                        res.getString( R.string.leaderboard_title_streams ), top,
                                        res.getString( R.string.get_leaderboards_streams_started ),
                                        R.plurals.leaderboard_detail_score_streams );
            // Likes received and given share the like icon and likes plural, differing only in
            // title and request strings.
            case contributors_likes_received:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_like_24dp, null ),
                                        res.getString( R.string.leaderboard_title_likes_received ), top,
                                        res.getString( R.string.get_leaderboards_likes_received ),
                                        R.plurals.leaderboard_detail_score_likes );
            case contributors_likes_given:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_like_24dp, null ),
                                        res.getString( R.string.leaderboard_title_likes_given ), top,
                                        res.getString( R.string.get_leaderboards_likes_given ),
                                        R.plurals.leaderboard_detail_score_likes );
            // Profile opens and viewers overall both use the members icon but have separate title,
            // request and plural resources.
            case profiles_opens:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_members_24dp, null ),
                                        res.getString( R.string.leaderboard_title_profile_views ), top,
                                        res.getString( R.string.get_leaderboards_profile_opens ),
                                        R.plurals.leaderboard_detail_score_opens );
            case viewers_overall:
                return new Leaderboard( ResourcesCompat.getDrawable( res, R.drawable.ic_members_24dp, null ),
                                        res.getString( R.string.leaderboard_title_viewers ), top,
                                        res.getString( R.string.get_leaderboards_viewers ),
                                        R.plurals.leaderboard_detail_score_viewers );
            // When this branch runs, getLeaderboards would add the returned null to its list as an
            // element, because it does not check the result.
            default:
                DLog.e( "Attempting to create Leaderboard that hasn't been implemented." );
                return null;
        }
    }
}
