/*
 * Shows the final walkthrough screen: a check icon tinted with the primary color and a finish
 * button. Pressing the button shows the overlay loader and calls finishWalkthrough. If setData
 * supplied a walkthrough that has a current module, it posts to the next-step endpoint for that
 * walkthrough and module. Success, or the failure-completion hook, hands control to the hosting
 * WalkthroughActivity's launchNextActivity; without that data the next activity is launched at
 * once.
 */
package com.dalrador.androidnative.views.walkthroughs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.WalkthroughActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.walkthroughs.Walkthrough;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.LogUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

public class WalkthroughCompletionView extends FrameLayout {

    /**
     * Set only through setData; stays null until then, and in that case the finish button skips
     * the server call.
     */
    private Walkthrough mWalkthrough;

    /**
     * Shown when the finish button is pressed; nothing in this class hides it again.
     */
    private OverlayLoader mOverlayLoader;

    public WalkthroughCompletionView(@NonNull Context context) {
        super(context);

        initView();
    }

    public WalkthroughCompletionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public WalkthroughCompletionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.walkthrough_completion_view, this);

        Button finishButton = (Button) findViewById(R.id.walkthrough_completion_finish_button);
        ImageView checkIcon = (ImageView) findViewById(R.id.walkthrough_completion_check_icon);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.walkthrough_completion_overlay_loader);

        // SRC_IN keeps the icon's shape but replaces its pixels with the resolved primary color.
        checkIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader is shown before finishWalkthrough, so it covers the screen while the
                // request is in flight.
                mOverlayLoader.show();

                finishWalkthrough();
            }
        });
    }

    private void finishWalkthrough() {
        // Both the walkthrough and its current module are needed, because the endpoint is built
        // from both ids.
        if (mWalkthrough != null && mWalkthrough.currentModule != null) {
            Request.post(getContext(), Endpoints.getNextWalkthroughStep(mWalkthrough.id, mWalkthrough.currentModule.id), null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                    launchWalkthroughNextActivity();
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String responseBody) {
                    // A failure logs the full body and reports it to the error tracker under
                    // "server_error", so the server's message is kept for diagnosis.
                    LogUtils.logLongResponse(responseBody);

                    HashMap<String, String> extraDetails = new HashMap<>();
                    extraDetails.put("server_error", responseBody);
                    RavenUtils.reportError(new Exception("There was an error finishing the Walkthrough"), extraDetails);
                }

                @Override
                protected void onFailureCompletion() {
                    // If there's an error, still move on.
                    launchWalkthroughNextActivity();
                }
            });
        } else {
            launchWalkthroughNextActivity();
        }
    }

    /**
     * The cast requires the view's context to be a WalkthroughActivity; any other context throws
     * ClassCastException here.
     */
    private void launchWalkthroughNextActivity() {
        ((WalkthroughActivity) getContext()).launchNextActivity();
    }

    public void setData(Walkthrough walkthrough) {
        mWalkthrough = walkthrough;
    }
}
