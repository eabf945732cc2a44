/*
 * Shows the options for one hashtag inside a content-options dialog. The tag is parsed from the
 * "content" JSON param, TagContentOptionsUtils decides which options apply, and only REPORT
 * becomes a row. Tapping it opens a confirmation alert whose confirm button posts a report
 * request. The outcome is shown as a toast and the host dialog is dismissed in both the success
 * and failure handlers; unlike the forum and message views in this package, no busy state is
 * broadcast.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.TagContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

/**
 * Custom view that contains all possible options to execute on a Hashtag.
 */
public class HashtagsContentOptionsView extends ContentOptionsView {
    /**
     * Host dialog, dismissed only from the report request callbacks.
     */
    private ContentOptionsDialogFragment mFragment;
    /**
     * Only the "content" entry is read, as a JSON string.
     */
    private HashMap<String, Object> mParams;

    // Data
    private Tag mData;


    /**
     * mParams is set first because initView reads it.
     */
    public HashtagsContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        this.mParams = params;
        initView(fragment);
    }

    /**
     * This constructor sets no fragment or data and adds no rows.
     */
    public HashtagsContentOptionsView(Context context) {
        super(context);
    }

    /* Private Methods */

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        this.mFragment = fragment;

        // Process parameters
        if (mParams != null && mParams.containsKey("content")) {
            // The cast assumes the "content" value is a String, or a ClassCastException is thrown.
            this.mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Tag.class);
        }

        createOptionViews();
    }

    /**
     * REPORT is the only case handled; any other option returned is ignored, and an empty list
     * leaves the view without rows.
     */
    private void createOptionViews() {
        // Build the options dynamically
        List<TagContentOptionsUtils.TagContentOptions> options = TagContentOptionsUtils.getContentOptions(mData);

        for (TagContentOptionsUtils.TagContentOptions o : options) {
            switch (o) {
                // Report Option
                case REPORT: {
                    ContentOptionView optionView = new ContentOptionView(mFragment.getContext());
                    optionView.setTitle(getContext().getString(R.string.content_options_report_hashtag));
                    optionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showReportContentDialog();
                        }
                    });
                    this.addView(optionView);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Cancel closes only the alert; the options dialog stays open until a report callback
     * dismisses it.
     */
    private void showReportContentDialog() {
        (new AlertDialog.Builder(mFragment.getContext()))
                .setTitle(R.string.report_tag_alert_title)
                .setMessage(R.string.report_tag_alert_message)
                .setPositiveButton(R.string.action_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reportHashtag();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void reportHashtag() {
        // Every "#" in the tag text is removed before the endpoint is built, so text "#sunset"
        // becomes "sunset". mData must be non-null here, as its text is read directly.
        String endpoint = Endpoints.reportHashtag(mData.text.replace("#", ""));

        // Posts with a null body; unlike the forum delete, the dialog is only dismissed once a
        // response arrives.
        Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                Toast.makeText(getContext(), R.string.content_options_hashtag_reported_toast, Toast.LENGTH_SHORT).show();
                mFragment.dismiss();
            }

            @Override
            protected void onFailureCompletion() {

            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();

                HashMap<String, String> tags = new HashMap<>();
                // The raw server body goes in the "server_error" tag so the reported exception
                // carries the response.
                tags.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error reporting the content."), tags);

                // Dismisses after the toast and the error report, so the failure path closes the
                // dialog just as success does.
                mFragment.dismiss();
            }
        });
    }
}
