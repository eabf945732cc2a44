/*
 * Builds the option view for a single store item inside a content options dialog and holds the
 * delete and report flows for it. The item is parsed from a JSON string under "content" in the
 * params map. The hosting activity is kept through a weak reference, which supplies the context
 * for dialogs, requests and toasts. Deletion asks for confirmation, posts a request, then tells a
 * hosting StoreActivity which item was removed. Reporting goes through the shared
 * ContentOptionsUtils helper and reports its outcome only with a toast.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.StoreActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.models.StoreItem;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.contentoptions.StoreItemContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * Class implementing the Store Item Content Options view.
 */

public class StoreItemContentOptions extends ContentOptionsView {

    /// This is the fragment the options are placed on
    private ContentOptionsDialogFragment mFragment;
    /// These are the params passed to this view
    private HashMap<String, Object> mParams;
    /// This is the actual item for which options are displayed
    private StoreItem mData;
    /// This is the activity where the options are displayed
    private WeakReference<FragmentActivity> mActivity;

    /**
     * Params are stored before initView so the item can be parsed from them.
     */
    public StoreItemContentOptions(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());

        mParams = params;
        initView(fragment);
    }

    /**
     * This constructor skips initView, so the view has no fragment, activity reference or item.
     */
    public StoreItemContentOptions(Context context) {
        super(context);
    }

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {

        mFragment = fragment;
        // The WeakReference keeps this view from holding the activity alive. Every later use calls
        // get(), which returns null once the activity has been collected.
        mActivity = new WeakReference<>(mFragment.getActivity());

        if(mParams != null) {
            // A missing key leaves mData null, and deleteStoreItem checks for that before sending
            // anything.
            if (mParams.containsKey("content")) {
                mData = Dalrador.mGson.fromJson((String) mParams.get("content"), StoreItem.class);
            }
        }

        createOptionViews();
    }

    private void createOptionViews() {
        // No option views are added for store items
        for(StoreItemContentOptionsUtils.StoreItemContentOptions option : StoreItemContentOptionsUtils.getContentOptions(mData)) {
            switch (option) {
                case DELETE:
                    break;
                case REPORT:
            }
        }
    }

    /**
     * Shows a dialog asking for confirmation for deleting a store item
     */
    private void showDeleteConfirmationDialog() {
        // The alert uses the weakly held activity as its context, so that activity must still
        // exist when the dialog is built.
        new AlertDialog.Builder(mActivity.get())
                .setTitle(R.string.delete_listing_alert_title)
                .setMessage(R.string.delete_listing_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteStoreItem();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Deletes an item on the store
     */
    private void deleteStoreItem() {
        if(mData != null) {
            // A store item with a group passes (group id, item id) to the group endpoint, for
            // example (5, 31). Without a group, only the item id 31 is used.
            String endpoint = mData.group != null ? Endpoints.deleteGroupAnnouncement(mData.group.id, mData.id) : Endpoints.deleteAnnouncement(mData.id);
            Request.post(mActivity.get(), endpoint, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    Toast.makeText(mActivity.get(), R.string.content_options_announcement_deleted, Toast.LENGTH_SHORT).show();

                    // The deleted item's id goes to the activity only when the host is a
                    // StoreActivity. The null check also covers a reference that has already been
                    // collected.
                    if(mActivity.get() != null && mActivity.get() instanceof StoreActivity) {
                        StoreActivity activity = (StoreActivity) mActivity.get();
                        // Notify activity about deleted status
                        activity.handleStoreItemDeleted(mData.id);
                    }
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    Toast.makeText(mActivity.get(), R.string.content_options_announcement_delete_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onFailureCompletion() {

                }
            });
            // The options dialog closes as soon as the request is issued. The callbacks then reach
            // the activity only through the weak reference.
            mFragment.dismiss();
        }
    }

    private void showReportConfirmationDialog() {
        new AlertDialog.Builder(mActivity.get())
                .setTitle(R.string.report_listing_alert_title)
                .setMessage(R.string.report_listing_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming runs reportStoreItem, and the negative button closes only
                        // this alert.
                        reportStoreItem();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void reportStoreItem(){
        // The item's group is passed along with ReportContent.STORE_ITEM and the item id, so mData
        // must be non-null here. The outcome is shown only as a toast, and this flow does not
        // dismiss the options dialog.
        ContentOptionsUtils.reportContent(getContext(), ReportContent.STORE_ITEM, mData.id, mData.group, new ReportContentListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(getContext(), R.string.content_options_listing_reported_toast, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
