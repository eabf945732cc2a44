package com.dalrador.androidnative;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.os.ResultReceiver;

import com.dalrador.androidnative.activities.LoginActivity;
import com.dalrador.androidnative.fcm.UnregistrationIntentService;
import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.interfaces.FeedContent;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Avatar;
import com.dalrador.androidnative.models.Community;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.LoginAlert;
import com.dalrador.androidnative.models.StreamSearchResult;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.deserializers.FeaturedContentDeserializer;
import com.dalrador.androidnative.models.deserializers.FeedContentDeserializer;
import com.dalrador.androidnative.models.deserializers.PostMediaDeserializer;
import com.dalrador.androidnative.models.deserializers.StreamSearchDeserializer;
import com.dalrador.androidnative.models.deserializers.SystemNotificationDeserializer;
import com.dalrador.androidnative.models.deserializers.TagDetailContentDeserializer;
import com.dalrador.androidnative.models.deserializers.WalkthroughModuleDeserializer;
import com.dalrador.androidnative.models.walkthroughs.WalkthroughModule;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.securepreferences.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

/**
 * The application: holds the app-wide Gson, the screen density, the session id of the API and the
 * membership the app is signed in with, along with the identity (member, page or community) it is
 * currently used as.
 */
public class Dalrador extends Application {

    /**
     * Name of the cookie in which the API hands out its session id.
     */
    private static final String SESSION_COOKIE_NAME = "sessionid";

    /**
     * The keys under which LoginUtils stores the OAuth session in SecurePreferences.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_IN = "expires_in";

    /**
     * The app-wide Gson. Each deserializer is registered for exactly the type it is written for
     * (registerTypeAdapter, not a hierarchy adapter): the deserializers parse the concrete classes
     * through this same Gson, which would otherwise call them again.
     */
    public static Gson mGson = new GsonBuilder()
            .registerTypeAdapter(FeedContent.class, new FeedContentDeserializer())
            .registerTypeAdapter(FeaturedContent.class, new FeaturedContentDeserializer())
            .registerTypeAdapter(PostMedia.class, new PostMediaDeserializer())
            .registerTypeAdapter(StreamSearchResult.class, new StreamSearchDeserializer())
            .registerTypeAdapter(Notification.class, new SystemNotificationDeserializer())
            .registerTypeAdapter(TagDetailContent.class, new TagDetailContentDeserializer())
            .registerTypeAdapter(WalkthroughModule.class, new WalkthroughModuleDeserializer())
            .create();

    /**
     * The display density of the device, set when the application is created.
     */
    public static float mDensity = 1f;

    /**
     * Set in onCreate. Before then getAppContext returns null and LogoutTask can't run.
     */
    private static Context sAppContext;

    /**
     * The session id the API handed out, kept in memory only; sent back with every request and
     * used as the session key of the socket connections.
     */
    @Nullable
    private static volatile String sSessionId;

    /**
     * The membership of the signed-in account (or, for a guest, the one holding only the
     * community).
     */
    @Nullable
    private static volatile DalradorMembership sMembership;
    /**
     * The page the account acts as while using the app as a page.
     */
    @Nullable
    private static volatile DalradorMembership sCurrentPage;
    /**
     * The membership returned by the identity switch while using the app as the community.
     */
    @Nullable
    private static volatile DalradorMembership sCurrentCommunityMembership;
    /**
     * The setters below never leave both flags true. Both false means the app is used as the
     * member.
     */
    private static volatile boolean sUsingAsPage = false;
    private static volatile boolean sUsingAsCommunity = false;

    /**
     * The optional upgrade alert of the last sign-in, kept so the user can be prompted later.
     */
    @Nullable
    private static LoginAlert sUpgradeOptionalAlert;

    /**
     * Guarded by its own monitor: add, remove and the copy made when firing all synchronize on it.
     */
    private static final List<MembershipChangedListener> sMembershipChangedListeners = new ArrayList<>();

    /**
     * Set while a LogoutTask runs, so that requests failing during the logout don't start another.
     */
    private static boolean sLoggingOut = false;

    /**
     * Told when the identity the app is used as changes.
     */
    public interface MembershipChangedListener {
        void onMembershipChanged();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sAppContext = getApplicationContext();
        // Stays 1 until the application is created.
        mDensity = getResources().getDisplayMetrics().density;

        // The reporting methods of RavenUtils need the client that this sets up.
        RavenUtils.setupRaven();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    // region Session

    @Nullable
    public static String getSessionId() {
        // Null until a response sets the session cookie, and null again after a logout.
        return sSessionId;
    }

    /**
     * Takes the session id from the session cookie that a response sets, if it sets one.
     *
     * @param headers the headers of an API response
     */
    public static void setSessionId(@Nullable Headers headers) {
        if (headers == null) {
            return;
        }

        // A response may set several cookies. The loop stops at the first one named sessionid and
        // ignores any later ones.
        for (String cookie : headers.values("Set-Cookie")) {
            // "sessionid=abc; Path=/; HttpOnly": the name and value come before the first ';'.
            String pair = cookie.split(";", 2)[0];
            int separator = pair.indexOf('=');

            // separator > 0 skips pairs with no '=' or with an empty name. The name comparison is
            // case-sensitive, so "SessionId" doesn't match.
            if (separator > 0 && pair.substring(0, separator).trim().equals(SESSION_COOKIE_NAME)) {
                String value = pair.substring(separator + 1).trim();

                // An empty value leaves the session id held so far in place, as does a response
                // without the cookie.
                if (!value.isEmpty()) {
                    sSessionId = value;
                }
                return;
            }
        }
    }

    // endregion

    // region Membership

    /**
     * The membership in use: the current page while using the app as a page, the community
     * membership while using it as the community, otherwise the signed-in account's membership.
     */
    @Nullable
    public static DalradorMembership getMembership() {
        // Page mode is checked first. A mode whose membership is still null falls back to the
        // account's membership, so turning a flag on before its membership is set still yields the
        // account.
        if (sUsingAsPage && sCurrentPage != null) {
            return sCurrentPage;
        } else if (sUsingAsCommunity && sCurrentCommunityMembership != null) {
            return sCurrentCommunityMembership;
        }

        return sMembership;
    }

    /**
     * Sets the membership of the account the app is signed in with.
     */
    public static void setMembership(@Nullable DalradorMembership membership) {
        // Doesn't tell the membership listeners. With no mode on, this also changes the identity
        // in use.
        sMembership = membership;
    }

    /**
     * The membership of the signed-in account, whatever identity the app is used as.
     */
    @Nullable
    public static DalradorMembership getUserAccountMembership() {
        return sMembership;
    }

    /**
     * @return the id of the membership in use, or -1 when there is none (a guest)
     */
    public static int getMembershipId() {
        DalradorMembership membership = getMembership();

        if (membership != null) {
            return membership.getMembershipId();
        }

        return -1;
    }

    /**
     * A guest has no membership of its own: only the community (and the permissions of the
     * anonymous login) are known.
     */
    public static boolean isUserAnonymous() {
        // Looks at the account's own membership, not the one in use, so acting as a page or as the
        // community doesn't change the answer.
        return sMembership == null || sMembership.membership == null;
    }

    /**
     * Replaces the avatar of the membership in use, after an upload.
     */
    public static void updateMembershipAvatar(@Nullable Avatar avatar) {
        DalradorMembership membership = getMembership();

        if (membership != null && membership.membership != null) {
            // The membership object is changed in place, so everything holding it sees the new
            // avatar. While acting as a page, the page's avatar changes, not the account's.
            membership.membership.avatar = avatar;
        }
    }

    public static void setUpgradeOptionalAlert(@Nullable LoginAlert alert) {
        sUpgradeOptionalAlert = alert;
    }

    // endregion

    // region Identity

    public static boolean isUsingAsMember() {
        return !sUsingAsPage && !sUsingAsCommunity;
    }

    public static boolean isUsingAsPage() {
        return sUsingAsPage;
    }

    public static boolean isUsingAsCommunity() {
        return sUsingAsCommunity;
    }

    public static void setUsingAsMember() {
        sUsingAsPage = false;
        sUsingAsCommunity = false;
    }

    /**
     * Turning page mode on leaves community mode; turning it off leaves community mode as it is.
     */
    public static void setUsingAsPage(boolean usingAsPage) {
        sUsingAsPage = usingAsPage;

        if (usingAsPage) {
            sUsingAsCommunity = false;
        }
    }

    /**
     * Turning community mode on leaves page mode; turning it off leaves page mode as it is.
     */
    public static void setUsingAsCommunity(boolean usingAsCommunity) {
        sUsingAsCommunity = usingAsCommunity;

        if (usingAsCommunity) {
            sUsingAsPage = false;
        }
    }

    @Nullable
    public static DalradorMembership getCurrentPage() {
        return sCurrentPage;
    }

    /**
     * Only sets the page; getMembership returns it only while page mode is on.
     */
    public static void setCurrentPage(@Nullable DalradorMembership page) {
        sCurrentPage = page;
    }

    /**
     * Only sets the membership; getMembership returns it only while community mode is on.
     */
    public static void setCurrentCommunityMembership(@Nullable DalradorMembership membership) {
        sCurrentCommunityMembership = membership;
    }

    // endregion

    // region Community

    /**
     * The community of the membership in use, or of the account's membership when the membership
     * in use carries none.
     */
    @Nullable
    private static Community getCommunity() {
        DalradorMembership membership = getMembership();

        // A page or community membership without a community falls back to the account's, which
        // may carry none either; that gives null.
        if (membership != null && membership.community != null) {
            return membership.community;
        } else if (sMembership != null) {
            return sMembership.community;
        }

        return null;
    }

    /**
     * @return the community id, or -1 when no community is known
     */
    public static int getCommunityId() {
        Community community = getCommunity();

        // id is boxed. Checking it for null keeps the unboxing in the return from throwing.
        if (community != null && community.id != null) {
            return community.id;
        }

        return -1;
    }

    /**
     * @return the community name, or null when it is missing or empty
     */
    @Nullable
    public static String getCommunityDisplayName() {
        Community community = getCommunity();

        // An empty name is treated as missing.
        if (community != null && community.name != null && !community.name.isEmpty()) {
            return community.name;
        }

        return null;
    }

    /**
     * @return the URL of the community's (colour) app icon, or null
     */
    @Nullable
    public static String getCommunityAvatar() {
        Community community = getCommunity();

        if (community != null && community.appIcon != null && !community.appIcon.isEmpty()) {
            return community.appIcon;
        }

        return null;
    }

    /**
     * @return the URL of the community's cover photo, or null
     */
    @Nullable
    public static String getCommunityCoverPhoto() {
        Community community = getCommunity();

        if (community != null
                && community.coverPhoto != null
                && community.coverPhoto.image != null
                && community.coverPhoto.image.universal != null
                && !community.coverPhoto.image.universal.isEmpty()) {
            return community.coverPhoto.image.universal;
        }

        return null;
    }

    public static boolean isCommunityPublic() {
        Community community = getCommunity();

        // With no community known, the community counts as not public.
        return community != null && community.isPublic;
    }

    // endregion

    // region Membership changed listeners

    public static void addMembershipChangedListener(MembershipChangedListener listener) {
        synchronized (sMembershipChangedListeners) {
            // A null listener or one already registered is ignored, so each listener is told once
            // per change however often it registers.
            if (listener != null && !sMembershipChangedListeners.contains(listener)) {
                sMembershipChangedListeners.add(listener);
            }
        }
    }

    public static void removeMembershipChangedListener(MembershipChangedListener listener) {
        synchronized (sMembershipChangedListeners) {
            // Removing a listener that was never added does nothing.
            sMembershipChangedListeners.remove(listener);
        }
    }

    /**
     * Tells every registered listener that the identity in use changed. A listener may unregister
     * itself while being told, so a copy of the list is walked.
     */
    public static void fireMembershipChangedListeners() {
        List<MembershipChangedListener> listeners;

        synchronized (sMembershipChangedListeners) {
            listeners = new ArrayList<>(sMembershipChangedListeners);
        }

        // Listeners are called on the caller's thread and outside the lock. A listener may
        // therefore add or remove listeners while being told without blocking.
        for (MembershipChangedListener listener : listeners) {
            listener.onMembershipChanged();
        }
    }

    // endregion

    /**
     * Signs out: removes the stored OAuth session, unregisters the device from push (while the
     * session is still sent with requests), then forgets the session and the memberships and
     * opens the login screen as the only task. Executed on the main thread.
     */
    public static class LogoutTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set only by the task that claimed sLoggingOut.
         */
        private boolean mStarted = false;

        @Override
        protected void onPreExecute() {
            // One logout at a time: requests failing with 401 during the logout would start more.
            if (sLoggingOut) {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute. sLoggingOut
                // stays set by the logout already running.
                cancel(false);
            } else {
                sLoggingOut = true;
                mStarted = true;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // commit writes to storage synchronously, so the tokens are removed here, off the main
            // thread, rather than in onPostExecute.
            SharedPreferences.Editor editor = new SecurePreferences(sAppContext).edit();

            editor.remove(KEY_ACCESS_TOKEN);
            editor.remove(KEY_REFRESH_TOKEN);
            editor.remove(KEY_EXPIRES_IN);
            // commit, not apply: the tokens are gone from storage before the push unregistration
            // and the rest of the logout begin.
            editor.commit();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only a task that claimed sLoggingOut in onPreExecute goes on.
            if (!mStarted) {
                return;
            }

            // UnregistrationIntentService answers on its receiver once the device is unregistered
            // (or was never registered); the session is forgotten only then.
            Intent unregister = new Intent(sAppContext, UnregistrationIntentService.class);
            // The receiver's handler is on the main looper, so finishLogout runs on the main
            // thread. The result code and data are ignored: any answer ends the logout.
            unregister.putExtra("onCompleteReceiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    finishLogout();
                }
            });

            try {
                sAppContext.startService(unregister);
            } catch (IllegalStateException e) {
                // The service can't be started while the app is in the background.
                DLog.e("Unable to start the unregistration service: " + e.getMessage());
                // Without the service no answer will come, so the logout finishes here at once.
                finishLogout();
            }
        }

        private static void finishLogout() {
            // Requests made after this go out without the OAuth header.
            Request.setOAuthAccessHeader(null);
            sSessionId = null;
            sMembership = null;
            sCurrentPage = null;
            sCurrentCommunityMembership = null;
            sUpgradeOptionalAlert = null;
            // Both mode flags are cleared, so the next sign-in starts as the member.
            setUsingAsMember();

            Intent login = LoginActivity.newIntent(sAppContext);
            // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
            // drops every screen of the signed-in session, so back can't return to them.
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            sAppContext.startActivity(login);

            // Cleared only after every part of the session is forgotten, so a request failing in
            // the meantime can't start a second logout.
            sLoggingOut = false;
        }
    }
}
