/*
 * Lists a module's featured interests as selectable TokenViews in a flex container and sends the
 * chosen ones to the server. setData must receive an InterestsWalkthroughModule, since it casts
 * its argument. It creates one token per interest and keeps each in mTokenViews. updateInterests
 * later reads the selection state of those tokens, posts their values and reports the outcome to
 * the listener set through setListener.
 */
package com.dalrador.androidnative.views.walkthroughs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.WalkthroughInterestsListener;
import com.dalrador.androidnative.models.Interest;
import com.dalrador.androidnative.models.walkthroughs.InterestsWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.WalkthroughModule;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.TokenView;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class WalkthroughInterestsView extends FrameLayout {

    /**
     * Optional; each callback checks it for null, so requests still run with no listener set.
     */
    private WalkthroughInterestsListener mListener;

    /**
     * Holds every token added by setData, in order; updateInterests reads selection from this list
     * rather than from the container's children.
     */
    private ArrayList<TokenView> mTokenViews;

    private FlexboxLayout mInterestContainer;

    public WalkthroughInterestsView(@NonNull Context context) {
        super(context);

        initView();
    }

    public WalkthroughInterestsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public WalkthroughInterestsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.walkthrough_interests_view, this);

        mTokenViews = new ArrayList<>();

        mInterestContainer = (FlexboxLayout) findViewById(R.id.walkthrough_interests_flex_container);
    }

    /**
     * Any other WalkthroughModule subtype throws ClassCastException at the cast. Tokens are
     * appended and never cleared, so calling this twice shows every interest twice.
     */
    public void setData(WalkthroughModule data) {
        InterestsWalkthroughModule interestsData = (InterestsWalkthroughModule) data;

        if (interestsData.featuredEntries != null && interestsData.featuredEntries.data != null) {
            for (Interest interest : interestsData.featuredEntries.data) {
                TokenView tokenView = new TokenView(getContext());
                tokenView.setData(interest);
                // Tokens here only toggle selection, so their remove icon is hidden.
                tokenView.setShowRemoveIcon(false);

                mTokenViews.add(tokenView);
                mInterestContainer.addView(tokenView);
            }
        }
    }

    /**
     * Example: with tokens "art", "music" and "film", and only "art" and "film" selected, the body
     * carries "words" = ["art", "film"]. With nothing selected an empty array is sent.
     */
    public void updateInterests() {
        HashMap<String, Object> requestParams = new HashMap<>();
        ArrayList<String> selectedInterests = new ArrayList<>();

        for (TokenView tokenView : mTokenViews) {
            if (tokenView.isSelected()) {
                selectedInterests.add(tokenView.getValue());
            }
        }

        // toArray gives an Object[] rather than the list itself, so the request code receives an
        // array value.
        requestParams.put("words", selectedInterests.toArray());

        Request.post(getContext(), Endpoints.updateMembershipInterests, requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                if (mListener != null) {
                    mListener.onSuccess();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                if (mListener != null) {
                    mListener.onFailure(responseBody);
                }
            }

            // Failures reach the listener through onFailure only; this hook has no extra work.
            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    public void setListener(WalkthroughInterestsListener listener) {
        mListener = listener;
    }
}
