/*
 * Builds the option rows of a content-options dialog for one check-in and runs the action the user
 * picks. The check-in arrives as a JSON string under "content" in the params map and is parsed
 * once in initView. That check-in decides which rows exist, and each row opens a confirmation
 * alert whose confirm button calls deleteCheckin or reportCheckin. Both actions mark the check-in
 * as loading in the hosting CheckinsActivity or MembershipCheckinsActivity, send a request and
 * close the dialog fragment without waiting for the reply. The result is reported by a toast and,
 * for a deletion, by a callback on that activity.
 */
package com.dalrador.androidnative.views.contentoptions;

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
import com.dalrador.androidnative.activities.CheckinsActivity;
import com.dalrador.androidnative.activities.MembershipCheckinsActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.models.content.Checkin;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.CheckinsContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

public class CheckinsContentOptionsView extends ContentOptionsView {
    /**
     * Caller-supplied options; may be null, in which case mData stays null and neither action
     * sends a request.
     */
    private HashMap<String, Object> mParams;
    /**
     * Parsed check-in; null when params are null or lack "content". Every action checks it before
     * reading its id or group.
     */
    private Checkin mData;
    private ContentOptionsDialogFragment mFragment;
    /**
     * Held weakly so the view does not keep the activity alive; get() can return null, which fails
     * every instanceof check and skips the activity callbacks.
     */
    private WeakReference<FragmentActivity> mActivity;

    /**
     * mParams must be assigned before initView, which reads it to parse the check-in before
     * building the rows.
     */
    public CheckinsContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());

        this.mParams = params;

        initView(fragment);
    }

    /**
     * Builds the base view only: no fragment, activity or check-in is stored and no option rows
     * are added.
     */
    public CheckinsContentOptionsView(Context context) {
        super(context);
    }

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        mFragment = fragment;

        mActivity = new WeakReference<>(mFragment.getActivity());

        // The value is cast to String, so it must hold the check-in serialised as JSON.
        if (mParams != null && mParams.containsKey("content"))
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Checkin.class);

        createOptionViews();
    }

    private void createOptionViews() {
        // One row per option returned for this check-in, in the returned order; option values
        // other than DELETE and REPORT add no row.
        for (CheckinsContentOptionsUtils.CheckinsContentOptions views : CheckinsContentOptionsUtils.getContentOptions(mData)) {
            switch (views) {
                case DELETE:
                    ContentOptionView deleteCheckinOption = new ContentOptionView(mFragment.getContext());
                    deleteCheckinOption.setTitle(getContext().getString(R.string.checkin_content_options_delete));
                    deleteCheckinOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteCheckinDialog();
                        }
                    });
                    addView(deleteCheckinOption);
                    break;
                case REPORT:
                    ContentOptionView reportCheckinOption = new ContentOptionView(mFragment.getContext());
                    reportCheckinOption.setTitle(getContext().getString(R.string.content_options_view_report_checkin));
                    reportCheckinOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReportContentDialog();
                        }
                    });
                    addView(reportCheckinOption);
                    break;
            }
        }
    }

    /**
     * Confirming calls deleteCheckin; cancelling dismisses only this alert, so the options dialog
     * stays open.
     */
    private void showDeleteCheckinDialog() {
        new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.delete_checkin_alert_title)
                .setMessage(R.string.delete_checkin_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCheckin();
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

    private void deleteCheckin() {
        // Runs before the null check, but setLoadingOnCheckin itself does nothing when mData is
        // null.
        setLoadingOnCheckin(true);

        if (mData != null) {

            // A check-in in a group uses the group endpoint with both ids, e.g. group id 7 and
            // check-in id 42 give deleteGroupCheckin(7, 42); otherwise only the check-in id is
            // used.
            String DELETE_CHECKIN_ENDPOINT = (mData.group != null) ? Endpoints.deleteGroupCheckin(mData.group.id, mData.id) : Endpoints.deleteCheckin(mData.id);

            Request.post(getContext(), DELETE_CHECKIN_ENDPOINT, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String responseString) {
                    Toast.makeText(getContext(), R.string.checkin_deleted_toast, Toast.LENGTH_SHORT).show();

                    // The activity is looked up again when the reply arrives; if it has been
                    // collected, the toast still shows but no list update happens.
                    if (mActivity != null) {
                        if (mActivity.get() instanceof CheckinsActivity) {
                            ((CheckinsActivity) mActivity.get()).handleCheckinDeleted(mData.id);
                        } else if (mActivity.get() instanceof MembershipCheckinsActivity) {
                            ((MembershipCheckinsActivity) mActivity.get()).handleCheckinDeleted(mData.id);
                        }
                    }
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String responseString) {
                    Toast.makeText(getContext(), R.string.checkin_content_options_delete_error, Toast.LENGTH_SHORT).show();

                    HashMap<String, String> parameters = new HashMap<>();
                    // The server's response body is attached to the error report under
                    // "server_error".
                    parameters.put("server_error", responseString);

                    RavenUtils.reportError(new Exception("There was an error deleting the checkin."), parameters);
                }

                // Only the failure path clears the loading flag here; on success the hosting
                // activity learns of the deletion through handleCheckinDeleted instead.
                @Override
                protected void onFailureCompletion() {
                    setLoadingOnCheckin(false);
                }
            });

            // Dismissed as soon as the request is issued, so the reply callbacks run after the
            // dialog has closed and rely on the view's context and the weakly held activity.
            mFragment.dismiss();
        }
    }

    private void showReportContentDialog() {
        // Unlike the delete alert, this one is built on the view's own context rather than the
        // fragment's.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.report_checkin_alert_title)
                .setMessage(R.string.report_checkin_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportCheckin();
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

    private void reportCheckin() {
        setLoadingOnCheckin(true);

        if (mData != null) {
            // Both listener outcomes clear the loading flag set above. In deleteCheckin, by
            // contrast, success leaves the flag to the activity.
            ContentOptionsUtils.reportContent(getContext(), ReportContent.CHECKIN, mData.id, mData.group, new ReportContentListener() {
                @Override
                public void onSuccess() {
                    Toast.makeText(getContext(), R.string.content_options_checkin_reported_toast, Toast.LENGTH_SHORT).show();
                    setLoadingOnCheckin(false);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
                    setLoadingOnCheckin(false);
                }
            });
        }

        // Outside the null check, so the options dialog closes even when no check-in was parsed
        // and nothing was reported.
        mFragment.dismiss();
    }

    /**
     * Forwards the flag, keyed by check-in id, to whichever of the two check-in activities hosts
     * the dialog. Any other host, a cleared weak reference or a null check-in makes this a no-op.
     */
    private void setLoadingOnCheckin(boolean isLoading) {
        if (mActivity != null) {
            if (mActivity.get() instanceof CheckinsActivity && mData != null) {
                ((CheckinsActivity) mActivity.get()).showLoadingOnCheckin(mData.id, isLoading);
            } else if (mActivity.get() instanceof MembershipCheckinsActivity && mData != null) {
                ((MembershipCheckinsActivity) mActivity.get()).showLoadingOnCheckin(mData.id, isLoading);
            }
        }
    }
}
