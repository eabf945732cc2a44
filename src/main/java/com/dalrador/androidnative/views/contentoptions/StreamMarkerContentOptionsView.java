/*
 * Builds the options sheet for one marker on a stream. Params carry both the marker ("content")
 * and its stream ("stream") as JSON, and the stream alone decides whether the edit and delete rows
 * appear. Edit opens the marker editor with both models. Delete asks for confirmation, posts to an
 * endpoint chosen from the stream's group and author, and broadcasts the deleted marker so its
 * icon can be removed. The dialog fragment and a weak reference to its activity are shared by the
 * actions, and the dialog is closed once an action starts.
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
import com.dalrador.androidnative.activities.StreamMarkerEditActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.contentoptions.StreamMarkerContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class StreamMarkerContentOptionsView extends ContentOptionsView {

    // view params
    private WeakReference<FragmentActivity> mActivity;
    private ContentOptionsDialogFragment mFragment;
    /**
     * Read for two JSON string keys, "content" for the marker and "stream" for its stream; either
     * key may be absent.
     */
    private HashMap<String, Object> mParams;

    // data
    private StreamMarker mData;
    /**
     * Stream the marker belongs to; it decides which options are offered and which delete endpoint
     * is used.
     */
    private Stream mStream;

    public StreamMarkerContentOptionsView(Context context) {
        super(context);
    }

    /**
     * Params may be null, in which case both models stay null.
     */
    public StreamMarkerContentOptionsView(@NonNull ContentOptionsDialogFragment fragment,
                                          @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        this.mParams = params;
        initView(fragment);
    }

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        this.mFragment = fragment;
        // Weak so the view does not keep the activity alive; the delete dialog and its request
        // take their context from it.
        this.mActivity = new WeakReference<>(this.mFragment.getActivity());

        // get data
        if (mParams != null) {
            if (mParams.containsKey("content")) {
                // A missing key leaves the model null, which later stops deletion from sending
                // anything.
                this.mData = Dalrador.mGson.fromJson((String) mParams.get("content"), StreamMarker.class);
            }

            if (mParams.containsKey("stream")) {
                this.mStream = Dalrador.mGson.fromJson((String) mParams.get("stream"), Stream.class);
            }
        }

        createOptionViews();
    }

    private void createOptionViews() {

        // Options depend only on the stream, not on the marker itself.
        ArrayList<StreamMarkerContentOptionsUtils.StreamMarkerContentOptions> options =
                StreamMarkerContentOptionsUtils.getContentOptions(mStream);

        // Create option views for the actions supported for this stream.
        for (StreamMarkerContentOptionsUtils.StreamMarkerContentOptions option : options) {
            switch (option) {

                case EDIT: {
                    final ContentOptionView editOptionView = new ContentOptionView(mFragment.getContext());
                    editOptionView.setTitle(getContext().getString(R.string.action_edit_stream_marker));

                    editOptionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                             editStreamMarker();
                        }
                    });
                    addView(editOptionView);
                }
                break;

                case DELETE: {
                    final ContentOptionView deleteOptionView = new ContentOptionView(mFragment.getContext());
                    deleteOptionView.setTitle(getContext().getString(R.string.action_delete_stream_marker));
                    deleteOptionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteConfirmationDialog();
                        }
                    });
                    addView(deleteOptionView);
                }
                break;
            }
        }
    }

    /**
     * Hands both parsed models to the editor activity's intent, then closes the options dialog.
     */
    private void editStreamMarker() {
        Context context = getContext();
        context.startActivity(StreamMarkerEditActivity.newIntent(context, mStream, mData));
        mFragment.dismiss();
    }

    /**
     * Shows an alert dialog for deleting a stream marker
     */
    private void showDeleteConfirmationDialog() {
        // Uses the activity from the weak reference as context. Confirm deletes; cancel closes
        // only this alert.
        new AlertDialog.Builder(mActivity.get())
                .setTitle(R.string.delete_stream_marker_alert_title)
                .setMessage(R.string.delete_stream_marker_alert_message)

                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int button) {
                        deleteStreamMarker();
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
     * Delete stream marker.
     */
    private void deleteStreamMarker() {
        // Both the marker and its stream are required; otherwise nothing is sent and the options
        // dialog stays open.
        if (mData != null && mStream != null) {
            String endpoint;
            // Same precedence as stream deletion: group first, then a stream with an author, else
            // community. For example, a stream with no group and no author uses
            // deleteCommunityStreamMarker(streamId, markerId).
            if (mStream.group != null) {
                endpoint = Endpoints.deleteGroupStreamMarker(mStream.group.id, mStream.id, mData.id);
            } else if (mStream.author != null) {
                endpoint = Endpoints.deleteStreamMarker(mStream.id, mData.id);
            } else {
                // community stream
                endpoint = Endpoints.deleteCommunityStreamMarker(mStream.id, mData.id);
            }

            Request.post(mActivity.get(), endpoint, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String data) {
                    // show success infomssage
                    Toast.makeText(getContext(), R.string.content_options_stream_marker_deleted,
                            Toast.LENGTH_SHORT).show();

                    // create and send LocalBroadcast to remove the marker icon
                    Intent intent = new Intent("com.dalrador.stream.marker.deleted");
                    // Receivers get the deleted marker, not its stream, as JSON under "data".
                    intent.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String data) {
                    // Failure only shows a toast; nothing is reported or broadcast.
                    Toast.makeText(mActivity.get(), R.string.content_options_stream_marker_delete_error,
                            Toast.LENGTH_SHORT).show();
                }

                // Left empty because the bottom sheet is dismissed right after the request starts.
                @Override
                protected void onFailureCompletion() {

                }
            });
            // close the bottom sheet
            mFragment.dismiss();
        }
    }

}
