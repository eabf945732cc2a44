/*
 * Extracts the value of a "token" parameter from a URL's query string. It returns null when there
 * is no query or no match.
 */
package com.dalrador.androidnative.util;

import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecaptchaUtils {
    private static Pattern tokenPattern = Pattern.compile("token=([a-zA-Z0-9-_]+)");

    private RecaptchaUtils() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    @Nullable
    public static String getTokenFromUrl (String url) throws MalformedURLException {
        String token = null;

        URL trueUrl = new URL(url);

        String query = trueUrl.getQuery();
        if (query == null) {
            return null;
        }

        Matcher m = tokenPattern.matcher(query);
        if (m.find()) {
            token = m.group(1);
        }

        return token;
    }
}
