/*
 * Builds the stream options sheet inside a ContentOptionsDialogFragment. The stream arrives as
 * JSON under the "content" params key and is parsed into one field that every action reads.
 * StreamContentOptionsUtils then picks which of the share, delete, terminate and report rows
 * appear. Share acts at once, while delete, terminate and report each go through a confirmation
 * AlertDialog before their POST. Outcomes show as toasts. Delete and report also notify other
 * screens through local broadcasts carrying the stream as JSON, and the hosting fragment is
 * dismissed as actions start or finish.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.Activity;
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
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SharedContentActionUtils;
import com.dalrador.androidnative.util.contentoptions.StreamContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class StreamContentOptionsView extends ContentOptionsView {

    // view params
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Dialog that hosts this view; its context builds the option rows, and the actions close it
     * with dismiss().
     */
    private ContentOptionsDialogFragment mFragment;
    /**
     * Raw dialog params; only the "content" key is read here, and it is expected to hold the
     * stream serialized as a JSON string.
     */
    private HashMap<String, Object> mParams;

    // data
    private Stream mData;

    /**
     * This constructor sets no fragment, params or stream and builds no option rows.
     */
    public StreamContentOptionsView(Context context) {
        super(context);
    }

    /**
     * The context comes from the fragment. Params may be null, in which case no stream is parsed
     * and the option list is built from a null model.
     */
    public StreamContentOptionsView(@NonNull ContentOptionsDialogFragment fragment,
                                    @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        // Params must be stored before initView runs, because initView reads them to parse the
        // stream.
        this.mParams = params;
        initView(fragment);
    }

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        this.mFragment = fragment;
        // Held weakly so this view does not keep the activity alive after it is destroyed.
        this.mActivity = new WeakReference<>(this.mFragment.getActivity());

        // get data
        if (mParams != null && mParams.containsKey("content")) {
            // The value is cast to String, so "content" must be JSON text. A missing key leaves
            // mData null.
            this.mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Stream.class);
        }

        // Runs after parsing so the option utils receive the parsed stream, or null when none was
        // given.
        createOptionViews();
    }

    private void createOptionViews() {

        // The utils decide which actions apply to this stream; the loop below adds one row per
        // returned option, in the returned order.
        ArrayList<StreamContentOptionsUtils.StreamContentOptions> options =
                StreamContentOptionsUtils.getContentOptions(mData);

        // Create option views for the actions supported by this content.
        for (StreamContentOptionsUtils.StreamContentOptions option : options) {
            // An option with no case here adds no row.
            switch (option) {

                case SHARE: {
                    final ContentOptionView shareOptionView = new ContentOptionView(mFragment.getContext());
                    shareOptionView.setTitle(getContext().getString(R.string.content_options_share_stream));

                    // on click open share content view and pass data model reference.
                    shareOptionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareStream();
                        }
                    });
                    addView(shareOptionView);
                }
                break;

                case DELETE: {
                    final ContentOptionView deleteOptionView = new ContentOptionView(mFragment.getContext());
                    deleteOptionView.setTitle(getContext().getString(R.string.stream_content_options_delete));
                    deleteOptionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteStreamDialog();
                        }
                    });
                    addView(deleteOptionView);
                }
                break;

                case TERMINATE: {
                    final ContentOptionView terminateOptionView = new ContentOptionView(mFragment.getContext());
                    terminateOptionView.setTitle(getContext().getString(R.string.stream_content_options_terminate));
                    terminateOptionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTerminateStreamDialog();
                        }
                    });
                    addView(terminateOptionView);
                }
                break;

                case REPORT: {
                    final ContentOptionView reportOptionView = new ContentOptionView(mFragment.getContext());
                    reportOptionView.setTitle(getContext().getString(R.string.stream_content_options_report));
                    reportOptionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReportContentDialog();
                        }
                    });
                    addView(reportOptionView);
                }
                break;
            }
        }
    }

    /**
     * Opens the share screen for the stream, or asks anonymous users to register.
     */
    public void shareStream() {
        // Anonymous users get a registration prompt instead of the share screen, and the options
        // dialog stays open.
        if (Dalrador.isUserAnonymous()) {
            LoginUtils.showRegistrationAlert(getContext(), getResources().getString(
                    R.string.anonymous_alert_dialog_message_share_post));
        } else {
            // The view's context is cast to Activity, so this view must be created from an
            // activity context. -1 and the community flag are passed through as given.
            SharedContentActionUtils.openShareContentActivity((Activity) getContext(), mData.getSharedContent(),
                    mData.group, SharedContentTypes.STREAM, -1, mData.isCommunityStream());

            mFragment.dismiss();
        }
    }

    /**
     * Reports the stream, showing loading on it while the request runs.
     */
    private void reportStream() {
        // Marks the stream busy first, so listeners of the updated broadcast can show loading
        // until a callback clears it.
        showLoadingOnStream(true);
        // Both callbacks clear the busy flag before toasting, so either outcome ends the loading
        // state. The dialog is dismissed right after the request starts, without waiting for it.
        ContentOptionsUtils.reportContent(getContext(), ReportContent.STREAM, mData.id, mData.group,
                new ReportContentListener() {
                    @Override
                    public void onSuccess() {
                        showLoadingOnStream(false);
                        Toast.makeText(getContext(), R.string.content_options_stream_reported_toast,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure() {
                        showLoadingOnStream(false);
                        Toast.makeText(getContext(), R.string.content_options_report_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });

        // dismiss the options dialog
        mFragment.dismiss();
    }

    /**
     * Shows an alert dialog for reporting a stream
     */
    private void showReportContentDialog() {
        // The report request starts only from the confirm button; cancel closes just this alert
        // and leaves the options dialog open.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.report_stream_alert_title)
                .setMessage(R.string.report_stream_alert_message)

                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int button) {
                        reportStream();
                    }
                })

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int button) {
                        dialogInterface.dismiss();
                    }
                })

                .create()
                .show();
    }


    /**
     * Shows an alert dialog for deleting a stream
     */
    private void showDeleteStreamDialog() {
        // Built on the fragment's context. Confirm starts the delete request; cancel closes only
        // this alert.
        new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.delete_stream_alert_title)
                .setMessage(R.string.delete_stream_alert_message)

                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int button) {
                        deleteStream();
                    }
                })

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int button) {
                    dialogInterface.dismiss();
                    }
                })

            .create()
                .show();

    }

    /**
     * Deletes the stream.
     */
    private void deleteStream() {
        // With no parsed stream, nothing is sent and the options dialog stays open.
        if (mData != null) {
            String endpoint;
            // Endpoint precedence: a group stream wins first, and otherwise a stream with no
            // author is treated as a community stream. For example, group null and author null
            // gives deleteCommunityStream(id).
            if (mData.group != null) {
                endpoint = Endpoints.deleteGroupStream(mData.group.id, mData.id);
            } else if (mData.author == null) {
                endpoint = Endpoints.deleteCommunityStream(mData.id);
            } else {
                endpoint = Endpoints.deleteStream(mData.id);
            }

            // POST with a null body; the callbacks below use this view's context for toasts and
            // broadcasts.
            Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String data) {
                    // show success infomssage
                    Toast.makeText(getContext(), R.string.stream_deleted_toast, Toast.LENGTH_SHORT).show();

                    // create and send LocalBroadcast to update UI on removal
                    Intent intent = new Intent("com.dalrador.stream.deleted");
                    // Receivers of "com.dalrador.stream.deleted" get the deleted stream as JSON under
                    // "data" so they can drop it from their lists.
                    intent.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    // close le action bottom sheet dialog
                    mFragment.dismiss();
                }

                // A failed delete toasts and sends the server response body to error reporting
                // under "server_error". The dialog is closed in onFailureCompletion, not here.
                @Override
                protected void onFailure(int statusCode, Headers headers, String data) {
                    Toast.makeText(getContext(), R.string.stream_content_options_delete_error,
                            Toast.LENGTH_SHORT).show();

                    // raven reporting
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put("server_error", data);
                    RavenUtils.reportError(new Exception("There was an error deleting the stream."), extras);
                }

                // Dismisses the dialog from this callback; the success path dismisses in onSuccess
                // instead.
                @Override
                protected void onFailureCompletion() {
                    // close the bottom sheet dialog
                    mFragment.dismiss();
                }
            });
        }
    }

    /**
     * Confirm starts terminateStream; cancel closes only this alert.
     */
    private void showTerminateStreamDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.terminate_live_stream_alert_title)
                .setMessage(R.string.terminate_live_stream_alert_message)

                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int button) {
                        terminateStream();
                    }
                })

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int button) {
                        dialogInterface.dismiss();
                    }
                })

                .create()
                .show();
    }
    /**
     * Ends a live stream via POST. Unlike delete, the options dialog closes at the end of this
     * method whether or not a request was sent, and only toasts report the outcome.
     */
    private void terminateStream() {
        if (mData != null) {
            String endpoint;
            // A group endpoint needs both a group object and isGroupStream(). A member stream uses
            // the plain endpoint, and a stream that is neither, even one carrying a group object,
            // goes to the community endpoint.
            if (mData.group != null && mData.isGroupStream()) {
                endpoint = Endpoints.terminateGroupStream(mData.group.id, mData.id);
            } else if (mData.isMemberStream()) {
                endpoint = Endpoints.terminateStream(mData.id);
            } else {
                // community stream
                endpoint = Endpoints.terminateCommunityStream(mData.id);
            }

            Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String data) {
                    Toast.makeText(getContext(), R.string.stream_content_options_terminate_success,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String data) {
                    // Failure toasts and reports the server body. No broadcast is sent on success
                    // or failure, so other lists are not told about the termination.
                    Toast.makeText(getContext(), R.string.stream_content_options_terminate_failure,
                            Toast.LENGTH_SHORT).show();

                    // raven reporting
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put("server_error", data);
                    RavenUtils.reportError(new Exception("There was an error terminating the stream."), extras);
                }

                // Left empty because the dialog is dismissed below once the request has been
                // started.
                @Override
                protected void onFailureCompletion() {
                }
            });
        }
        // Runs even when mData is null, so confirming always closes the options dialog.
        mFragment.dismiss();
    }

    /**
     * Show loading on stream during actions.
     */
    private void showLoadingOnStream(boolean show) {
        // Sets the busy flag on the model and rebroadcasts the whole stream as JSON under "data"
        // on "com.dalrador.stream.updated", so listeners can redraw that stream.
        if (mData != null) {
            Intent loadingIntent = new Intent("com.dalrador.stream.updated");
            // The flag is set before serializing, so the broadcast JSON carries the new busy
            // state.
            mData.setPerformingContentOptionsAction(show);
            loadingIntent.putExtra("data",  Dalrador.mGson.toJson(mData));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(loadingIntent);
        }
    }
}
