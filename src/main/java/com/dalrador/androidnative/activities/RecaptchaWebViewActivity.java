package com.dalrador.androidnative.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrador.androidnative.util.RecaptchaUtils;

import java.net.MalformedURLException;

/**
*   Helper Activity for the registration verification.
*   Loads the verification page in a WebView and returns the token for the
*   user's solved Recaptcha as the activity result.
 */
public class RecaptchaWebViewActivity extends BaseDalradorActivity {
    public static final String TAG = "RecaptchaWebView";

    @NonNull
    public static Intent newIntent(Context context) {
        return new Intent(context, RecaptchaWebViewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        setContentView(webview);

        // The page's host is the one API setting, the system property dalrador.api, like Endpoints.
        webview.loadUrl(System.getProperty("dalrador.api", "https://www.app.example") + "/register/verification/");

        // The client is set after loadUrl; a redirect that finishes before this runs would not be
        // seen.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only a finished page whose URL carries a token query ends the flow; every other
                // page just stays on screen.
                if (url.contains("?token=")) {
                    try {
                        String token = RecaptchaUtils.getTokenFromUrl(url);
                        closeActivityAndDispatchToken(token);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the token under the "token" extra with RESULT_OK and closes; the caller reads it
     * from the activity result.
     */
    private void closeActivityAndDispatchToken(String token) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("token", token);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
