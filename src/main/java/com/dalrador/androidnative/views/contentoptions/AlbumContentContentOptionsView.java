/*
 * Builds the action rows for one album photo or video inside a ContentOptionsDialogFragment:
 * share, report and delete, as chosen by AlbumContentContentOptionsUtils for the item decoded from
 * the content param. Share opens the share screen, or a registration prompt for anonymous users.
 * Report and delete ask for confirmation, then call the server. Loader state and deletion results
 * are pushed to the host only when it is an AlbumContentDetailActivity, reached through a weak
 * reference so the view does not keep it alive.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SharedContentActionUtils;
import com.dalrador.androidnative.util.contentoptions.AlbumContentContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class AlbumContentContentOptionsView extends ContentOptionsView {
    // Members
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Decoded from the JSON string under the content key; stays null when params are null or lack
     * that key.
     */
    private AlbumContent mData;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, Object> mParams;


    // Constructors
    public AlbumContentContentOptionsView(Context context) {
        // Leaves every field unset and adds no rows; the fragment-based constructor is the one
        // that builds the options.
        super(context);
    }

    public AlbumContentContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }


    // Private interface
    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        // FIXME: Handle invalid params
        if (mParams != null && mParams.containsKey("content")) {
            // The value must be a String of JSON, or the cast throws ClassCastException.
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), AlbumContent.class);
        }

        // Runs even when mData is null, so getContentOptions receives whatever was decoded,
        // possibly null.
        createOptionViews();
    }


    /**
     * Adds one ContentOptionView per returned option, in the returned order; an empty list leaves
     * the sheet without rows.
     */
    private void createOptionViews() {
        ArrayList<AlbumContentContentOptionsUtils.AlbumContentContentOptions> options = AlbumContentContentOptionsUtils.getContentOptions(mData);
        for (AlbumContentContentOptionsUtils.AlbumContentContentOptions option : options) {

            switch (option) {
                case SHARE:
                    ContentOptionView shareView = new ContentOptionView(mFragment.getContext());
                    shareView.setTitle(getContext().getString(R.string.content_options_share_album_content));
                    shareView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareAlbumContent();
                        }
                    });
                    addView(shareView);
                    break;

                case REPORT:
                    ContentOptionView reportView = new ContentOptionView(mFragment.getContext());
                    reportView.setTitle(getContext().getString(R.string.content_options_report_album_content));
                    reportView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showReportContentDialog();
                        }
                    });
                    addView(reportView);
                    break;

                case DELETE:
                    ContentOptionView deleteAlbumContentView = new ContentOptionView(mFragment.getContext());
                    deleteAlbumContentView.setTitle(getContext().getString(R.string.album_content_content_options_delete));
                    deleteAlbumContentView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDeleteAlbumContentDialog();
                        }
                    });
                    addView(deleteAlbumContentView);
                    break;
            }
        }
    }


    /**
     * Does nothing, and leaves the sheet open, unless the item and its album are known. An item
     * with a group uses the group endpoint. Otherwise, no author means community content.
     * Otherwise, the plain endpoint is used. For example, group null and author null give
     * deleteCommunityAlbumContent(album id, item id).
     */
    private void deleteAlbumContent() {
        if ((mData != null) && (mData.album != null)) {
            setLoadingOnAlbumContent(true);
            String endpoint = (mData.group != null)
                ? Endpoints.deleteGroupAlbumContent(mData.group.id, mData.album.id, mData.id)
                : (mData.author == null)
                ? Endpoints.deleteCommunityAlbumContent(mData.album.id, mData.id)
                : Endpoints.deleteAlbumContent(mData.album.id, mData.id);

            Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String responseString) {
                        setLoadingOnAlbumContent(false);
                        Toast.makeText(getContext(), R.string.album_content_content_options_delete_success, Toast.LENGTH_SHORT).show();

                        // Only an AlbumContentDetailActivity host is told which item was deleted;
                        // other hosts only get the toast.
                        if ((mActivity != null) && (mActivity.get() instanceof AlbumContentDetailActivity)) {
                            AlbumContentDetailActivity activity = (AlbumContentDetailActivity) mActivity.get();
                            activity.handleAlbumContentDeleted(mData.id);
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String responseString) {
                        // The server response goes to RavenUtils under server_error with a generic
                        // exception, so the failure is recorded while the user sees only the fixed
                        // error string.
                        Toast.makeText(getContext(), R.string.album_content_content_options_delete_error, Toast.LENGTH_SHORT).show();

                        // Report the error
                        HashMap<String, String> extra = new HashMap<>();
                        extra.put("server_error", responseString);
                        Exception exception = new Exception("There was an error deleting the Album Content.");
                        RavenUtils.reportError(exception, extra);
                    }

                    @Override
                    protected void onFailureCompletion() {
                        // The loader is cleared here on the failure path; onSuccess clears it
                        // itself.
                        setLoadingOnAlbumContent(false);
                    }
                }
            );
            // The sheet is dismissed right after Request.post returns, without waiting for the
            // response handlers, which still use mData and mActivity.
            mFragment.dismiss();
        }

    }


    /**
     * Anonymous users get a registration prompt, and the sheet stays open. Otherwise, the share
     * title is filled in from the photo or video template with the author's name before
     * getSharedContent is called. The view's context must be an Activity for the cast to succeed.
     */
    public void shareAlbumContent() {
        if (Dalrador.isUserAnonymous()) {
            LoginUtils.showRegistrationAlert(getContext(), getResources().getString(R.string.anonymous_alert_dialog_message_share_post));
        } else {
            if (mData.isPhoto) {
                mData.photoOwnerNameText = String.format(getContext().getResources().getString(R.string.album_content_share_photo_title), mData.getAuthorName());
            } else {
                mData.photoOwnerNameText = String.format(getContext().getResources().getString(R.string.album_content_share_video_title), mData.getAuthorName());
            }

            // Community content is an item with neither author nor group, which matches the
            // community branch of the delete endpoint choice.
            boolean isCommunityContent = (mData.author == null) && (mData.group == null);
            SharedContentActionUtils.openShareContentActivity(
                (Activity) getContext(), mData.getSharedContent(), mData.group, SharedContentTypes.ALBUM_CONTENT, -1, isCommunityContent);

            mFragment.dismiss();
        }
    }


    /**
     * Shows the loader, reports the item as ALBUM_CONTENT under its group, and closes the sheet
     * without waiting; the listener later clears the loader and shows a success or error toast.
     */
    private void reportAlbumContent() {
        setLoadingOnAlbumContent(true);

        ContentOptionsUtils.reportContent(getContext(), ReportContent.ALBUM_CONTENT, mData.id, mData.group, new ReportContentListener() {
            @Override
            public void onSuccess() {
                setLoadingOnAlbumContent(false);
                Toast.makeText(getContext(), R.string.content_options_album_content_reported_toast, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
                setLoadingOnAlbumContent(false);
            }
        });
        mFragment.dismiss();
    }

    /**
     * Only the positive button reaches reportAlbumContent, so cancelling sends nothing.
     */
    private void showReportContentDialog() {
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.report_album_content_alert_title)
            .setMessage(R.string.report_album_content_alert_message)
            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    reportAlbumContent();
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            })
            .create()
            .show();
    }


    /**
     * Built on the fragment's context. Confirming calls deleteAlbumContent, and cancelling only
     * closes the dialog.
     */
    private void showDeleteAlbumContentDialog() {
        new AlertDialog.Builder(mFragment.getContext())
            .setTitle(R.string.delete_album_content_alert_title)
            .setMessage(R.string.delete_album_content_alert_message)
            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteAlbumContent();
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            })
            .create()
            .show();
    }


    /**
     * Does nothing unless the weakly held activity is alive and is an AlbumContentDetailActivity;
     * in that case it reads mData.id, so mData must have been decoded.
     */
    private void setLoadingOnAlbumContent(boolean loading) {
        if ((mActivity != null) && (mActivity.get() instanceof AlbumContentDetailActivity)) {
            AlbumContentDetailActivity activity = (AlbumContentDetailActivity) mActivity.get();
            activity.showLoadingOnAlbumContent(mData.id, loading);
        }
    }


}
