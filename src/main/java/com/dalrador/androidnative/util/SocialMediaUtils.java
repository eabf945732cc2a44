package com.dalrador.androidnative.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalrador.androidnative.models.content.twitter.Tweet;

public class SocialMediaUtils {

    private SocialMediaUtils () {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Given a Facebook post id, gets the URL of that post. Attempt to provide URL that will open
     * native app, otherwise open browser.
     *
     * @param id the ID of the Facebook post
     * @return a Facebook link to the post
     */
    public static String getFacebookPostURL(Context context, String id, String rawUrl) {
        // Chooses a link form by the installed Facebook app's version code; with the app not
        // installed the raw web URL is returned.
        PackageManager pm = context.getPackageManager();
        try {
            int versionCode = pm.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + rawUrl;
            } else {
                return "fb://post/" + id;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return rawUrl;
        }
    }

    /**
     * Given a Facebook page ID, gets the URL of that page. Attempt to provide URL that will open
     * native app, otherwise open browser.
     *
     * @param context the context
     * @param id the ID of the Facebook page
     * @param name the username of the Facebook page
     * @return a URL representing the Facebook page
     */
    public static String getFacebookPageURL(Context context, String id, String name) {
        String baseSiteURL = "https://www.facebook.com/";

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getPackageInfo("com.facebook.katana", 0).applicationInfo;
            // An enabled app opens the page by name; a disabled or missing app falls back to the
            // web URL by id.
            if (info.enabled) {
                return "fb://facewebmodal/f?href=" + baseSiteURL + name;
            } else {
                return baseSiteURL + id;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return baseSiteURL + id;
        }
    }

    public static String getTweetUrl(Tweet tweet) {
        // Builds the tweet link from the author's screen name and the tweet's string id.
        return String.format("https://twitter.com/%s/status/%s", tweet.user.screenName, tweet.idStr);
    }

    public static String getTwitterAccountUrl(Tweet tweet) {
        return String.format("https://twitter.com/%s", tweet.user.screenName);
    }
}
