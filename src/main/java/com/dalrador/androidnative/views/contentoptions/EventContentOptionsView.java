/*
 * Builds the report, delete and share rows of an event's content-options dialog and runs the
 * chosen action. The event is parsed once from the "content" JSON in params into mData. Report and
 * delete first show a confirm alert, while share runs at once. Each action marks the event busy
 * through showLoadingOnEvent, which broadcasts the event as JSON. It then starts a request and
 * dismisses the fragment without waiting for the reply. The response callbacks show a toast and,
 * except after a successful delete, clear the busy flag.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.EventContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

public class EventContentOptionsView extends ContentOptionsView {
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, Object> mParams;
    /**
     * Only checked for null before broadcasting; the activity itself is never read in this class.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Stays null when params are null or lack "content".
     */
    private Event mData;

    public EventContentOptionsView(
            @NonNull ContentOptionsDialogFragment fragment,
            @Nullable HashMap<String, Object> params
    ) {
        // params must be stored before initView runs, because initView reads mParams.
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    /**
     * Leaves the fragment, params and data unset and adds no rows.
     */
    public EventContentOptionsView(Context context) {
        super(context);
    }

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        // The "content" value is cast to String, so it must hold the event's JSON text.
        if(mParams != null && mParams.containsKey("content")) {
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Event.class);
        }

        createOptionViews();
    }

    private void createOptionViews() {
        // One row is built for each option returned for mData, added in the returned order.
        for(EventContentOptionsUtils.EventContentOptions option : EventContentOptionsUtils.getContentOptions(mData)) {
            switch(option) {
                case REPORT:
                    ContentOptionView reportEvent = new ContentOptionView(mFragment.getContext());
                    reportEvent.setTitle(getContext().getString(R.string.content_options_report_event));
                    reportEvent.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReportContentDialog();
                        }
                    });
                    addView(reportEvent);
                    break;
                case DELETE:
                    ContentOptionView deleteEvent = new ContentOptionView(mFragment.getContext());
                    deleteEvent.setTitle(getContext().getString(R.string.event_content_options_delete));
                    deleteEvent.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteEventDialog();
                        }
                    });
                    addView(deleteEvent);
                    break;
                case SHARE:
                    ContentOptionView shareEvent = new ContentOptionView(mFragment.getContext());
                    shareEvent.setTitle(getResources().getString(R.string.action_share_event));
                    shareEvent.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareEvent();
                        }
                    });
                    addView(shareEvent);
                    break;
            }
        }
    }

    /**
     * Marks the event busy, posts the share with no body, and dismisses the dialog as soon as the
     * request is started. The callbacks therefore run after the dialog is gone and report back
     * only through toasts and broadcasts.
     */
    private void shareEvent() {
        showLoadingOnEvent(true);
        Request.post(
                getContext(),
                Endpoints.shareContent(
                        mData.id,
                        SharedContentTypes.EVENT,
                        mData.group,
                        -1,
                        false
                ),
                null,
                new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(
                            int statusCode, Headers headers, String response
                    ) {
                        Toast.makeText(
                                getContext(),
                                R.string.content_share_success,
                                Toast.LENGTH_SHORT
                        ).show();

                        showLoadingOnEvent(false);
                    }

                    @Override
                    protected void onFailure(
                            int statusCode, Headers headers, String response
                    ) {
                        Toast.makeText(
                                getContext(),
                                R.string.error_share_content,
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                    // On the failure path the busy flag is cleared here, not in onFailure.
                    @Override
                    protected void onFailureCompletion() {
                        showLoadingOnEvent(false);
                    }
                }
        );

        mFragment.dismiss();
    }

    /**
     * Confirm runs deleteEvent; cancel only closes this alert.
     */
    private void showDeleteEventDialog() {
        AlertDialog deleteEventDialog = new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.delete_event_alert_title)
                .setMessage(R.string.delete_event_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEvent();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        deleteEventDialog.show();
    }

    private void deleteEvent() {
        // Called before the null check. With a null mData it sends nothing, and the fragment then
        // stays open, because the dismiss below sits inside the check.
        showLoadingOnEvent(true);
        if(mData != null) {
            // Events in a group use the group endpoint with both the group id and the event id;
            // other events use the plain endpoint with the event id only.
            String url = mData.group != null
                    ? Endpoints.deleteGroupEvent(mData.group.id, mData.id)
                    : Endpoints.deleteEvent(mData.id);

            Request.post(
                    getContext(),
                    url,
                    null,
                    new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess(
                                int statusCode, Headers headers, String response
                        ) {
                            Toast.makeText(
                                    getContext(),
                                    R.string.event_deleted_toast,
                                    Toast.LENGTH_SHORT
                            ).show();

                            // The "com.dalrador.event.deleted" broadcast carries the full event as
                            // JSON. The loading flag is not cleared on success, since the event is
                            // then gone from the list.
                            if(mActivity != null) {
                                Intent intent = new Intent("com.dalrador.event.deleted");
                                intent.putExtra("data", Dalrador.mGson.toJson(mData));
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                                        intent
                                );
                            }
                        }

                        @Override
                        protected void onFailure(
                                int statusCode, Headers headers, String response
                        ) {
                            Toast.makeText(
                                    getContext(),
                                    R.string.event_content_options_delete_error,
                                    Toast.LENGTH_SHORT
                            ).show();

                            // Holds only the raw server response for the error report.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("server_error", response);
                            RavenUtils.reportError(
                                    new Exception("There was an error deleting the event."),
                                    params
                            );
                        }

                        @Override
                        protected void onFailureCompletion() {
                            showLoadingOnEvent(false);
                        }
                    }
            );

            // Dismissed right after the request starts, before any response arrives.
            mFragment.dismiss();
        }
    }

    /**
     * Passes the event's id and group with the EVENT report type. Both listener outcomes clear the
     * busy flag and show a toast, and the dialog is dismissed without waiting for either.
     */
    private void reportEvent() {
        showLoadingOnEvent(true);
        ContentOptionsUtils.reportContent(
                getContext(),
                ReportContent.EVENT,
                mData.id,mData.group,
                new ReportContentListener() {
            @Override
            public void onSuccess() {
                showLoadingOnEvent(false);
                Toast.makeText(
                        getContext(),
                        R.string.content_options_event_reported_toast,
                        Toast.LENGTH_SHORT
                ).show();
            }

            @Override
            public void onFailure() {
                showLoadingOnEvent(false);
                Toast.makeText(
                        getContext(),
                        R.string.content_options_report_error,
                        Toast.LENGTH_SHORT
                ).show();
            }
        });

        mFragment.dismiss();
    }

    /**
     * Sets the model's loading flag and broadcasts "com.dalrador.event.updated" with the whole event
     * as JSON, so receivers can swap in the new state. Nothing is sent when mActivity or mData is
     * null.
     */
    private void showLoadingOnEvent(boolean showLoading) {
        if(mActivity != null && mData != null) {
            Intent intent = new Intent("com.dalrador.event.updated");
            // The flag is set on mData before serializing, so the broadcast JSON carries it; the
            // model keeps the new value after the call.
            mData.setPerformingContentOptionsAction(showLoading);
            intent.putExtra("data", Dalrador.mGson.toJson(mData));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Confirm runs reportEvent; this alert is built on this view's context rather than the
     * fragment's.
     */
    private void showReportContentDialog() {
        AlertDialog reportContentDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.report_event_alert_title)
                .setMessage(R.string.report_event_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        reportEvent();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        reportContentDialog.show();
    }
}
