/*
 * Builds the rows of a post's options dialog and runs the action the user picks. The constructor
 * decodes the post from the "content" JSON in params. It then asks PostContentOptionsUtils which
 * options apply and adds one clickable row for each. Delete, report and remove-mention first ask
 * for confirmation in an AlertDialog; the other actions start at once, either opening another
 * activity or posting to the server. While a request runs, the post's loading flag is broadcast
 * locally so other screens can reflect it, and the fragment is dismissed as soon as work starts,
 * so request callbacks run after the dialog has closed.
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
import com.dalrador.androidnative.activities.PostEditHistoryActivity;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SharedContentActionUtils;
import com.dalrador.androidnative.util.contentoptions.PostContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

public class PostContentOptionsView extends ContentOptionsView {
    /**
     * The host activity is held weakly so pending callbacks do not keep it alive; callbacks that
     * use it call get() and skip their work when it returns null.
     */
    private WeakReference<FragmentActivity> mActivity;
    private ContentOptionsDialogFragment mFragment;

    /**
     * Launch parameters. Only the "content" key is read, and it holds the post as a JSON string.
     */
    private HashMap<String, Object> mParams;

    /**
     * The decoded post. It is null when params are null or lack "content", and it is passed as is
     * to getContentOptions. setLoadingOnContentView mutates this object, so later broadcasts of it
     * carry the last loading flag set.
     */
    private Post mData;

    /**
     * This constructor sets no fragment, activity or post and builds no rows; only the fragment
     * constructor wires the view up.
     */
    public PostContentOptionsView(Context context) {
        super(context);
    }

    /**
     * The fragment must already have a context, because the superclass is built from
     * fragment.getContext() before any field is set.
     */
    public PostContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        mParams = params;

        initView(fragment);
    }

    private void initView(@NonNull final ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        // The activity is captured once, at construction, and later actions use this reference
        // rather than asking the fragment again.
        mActivity = new WeakReference<>(mFragment.getActivity());

        if (mParams != null && mParams.containsKey("content")) {
            // The entry is cast to String, so a "content" value of any other type throws
            // ClassCastException here, before any row is added.
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Post.class);
        }

        createOptionViews();
    }

    private void createOptionViews() {
        // Rows appear in the order getContentOptions returns them. An option with no case below
        // adds no row.
        for (PostContentOptionsUtils.PostContentOptions optionType : PostContentOptionsUtils.getContentOptions(mData)) {
            switch (optionType) {
                // Each case builds a row with the fragment's context, sets a localized title and
                // sends the click to one private handler below.
                case EDIT: {
                    final ContentOptionView option = new ContentOptionView(mFragment.getContext());
                    option.setTitle(getResources().getString(R.string.action_edit_post));
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editContent();
                        }
                    });

                    addView(option);

                    break;
                }

                case SHARE: {
                    final ContentOptionView option = new ContentOptionView(mFragment.getContext());
                    option.setTitle(getResources().getString(R.string.action_share_post));
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openShareContentActivity();
                        }
                    });

                    addView(option);

                    break;
                }

                // Delete, report and remove-mention rows only open a confirmation alert; the
                // request is sent only after the user confirms.
                case DELETE: {
                    final ContentOptionView option = new ContentOptionView(mFragment.getContext());
                    option.setTitle(getContext().getString(R.string.post_content_options_delete));
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeletePostDialog();
                        }
                    });

                    addView(option);

                    break;
                }

                case REPORT: {
                    final ContentOptionView option = new ContentOptionView(mFragment.getContext());
                    option.setTitle(getResources().getString(R.string.action_report_post));
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReportContentDialog();
                        }
                    });

                    addView(option);

                    break;
                }

                case HIDE: {
                    final ContentOptionView option = new ContentOptionView(mFragment.getContext());
                    option.setTitle(getResources().getString(R.string.action_hide_post));
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideContent();
                        }
                    });

                    addView(option);

                    break;
                }

                case DEMOTE: {
                    final ContentOptionView option = new ContentOptionView(mFragment.getContext());
                    option.setTitle(getResources().getString(R.string.action_demote_content));
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            demoteContent();
                        }
                    });

                    addView(option);

                    break;
                }

                case VIEW_HISTORY: {
                    final ContentOptionView option = new ContentOptionView(mFragment.getContext());
                    option.setTitle(getContext().getString(R.string.post_view_history_content_option));
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPostHistoryActivity();
                        }
                    });

                    addView(option);

                    break;
                }

                case REMOVE_MENTION: {
                    final ContentOptionView option = new ContentOptionView(mFragment.getContext());
                    option.setTitle(getContext().getString(R.string.remove_mention_option));
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRemoveMentionDialog();
                        }
                    });

                    addView(option);

                    break;
                }

            }
        }
    }

    /**
     * Confirm calls removeMention. Cancel closes only this alert, so the options dialog stays
     * open.
     */
    private void showRemoveMentionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mFragment.getContext());

        alertDialog.setTitle(R.string.remove_mention_dialog_title)
                .setMessage(R.string.remove_mention_dialog_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMention();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }

    /**
     * The loading flag is raised before the request. It is cleared on success, and on failure
     * through onFailureCompletion, because onFailure does not clear it.
     */
    private void removeMention() {
        setLoadingOnContentView(true);

        String url;

        // Group posts use a group-scoped endpoint that needs both the group id and the post id;
        // other posts need only the post id.
        if (mData.group != null) {
            url = Endpoints.removeGroupPostMention(mData.group.id, mData.id);
        }
        else {
            url = Endpoints.removePostMention(mData.id);
        }

        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Loading is cleared first, which broadcasts the local copy. The server's response
                // body is broadcast second under the same action, so receivers end up with the
                // server's version of the post.
                setLoadingOnContentView(false);
                Intent intent = new Intent("com.dalrador.post.updated");
                intent.putExtra("data", responseString);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("There was an error removing the mention");
                DLog.e(responseBody);

                Toast.makeText(getContext(), R.string.error_remove_mention, Toast.LENGTH_LONG).show();

                // The server's body is attached as metadata, so the error report carries the
                // server message next to the fixed exception text.
                HashMap<String, String> metadata = new HashMap<>();
                metadata.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error removing the mention"), metadata);
            }

            @Override
            protected void onFailureCompletion() {
                setLoadingOnContentView(false);
            }
        });

        // The dialog is closed right after the request is sent, not when it returns. The callbacks
        // therefore touch only toasts and broadcasts, never the dialog.
        mFragment.dismiss();
    }

    /**
     * Opens PostModalActivity with the post and its group. If no post was decoded, this method
     * only closes the dialog.
     */
    private void editContent() {
        if (mData != null) {
            getContext().startActivity(PostModalActivity.newIntent(getContext(), mData, mData.group));
        }

        mFragment.dismiss();
    }

    private void showPostHistoryActivity() {
        // The history screen starts only while the held activity is still alive; otherwise the
        // dialog just closes.
        if (mActivity != null && mActivity.get() != null) {
            mActivity.get().startActivity(PostEditHistoryActivity.newIntent(getContext(), mData.id));
        }

        mFragment.dismiss();
    }

    private void showReportContentDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mFragment.getContext());

        alertDialog.setTitle(R.string.report_post_alert_title)
                .setMessage(R.string.report_post_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        flagContent();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }

    /**
     * Reports the post under the POST kind, passing its id and group. Both listener outcomes show
     * a toast and then clear the loading flag.
     */
    private void flagContent() {
        setLoadingOnContentView(true);

        ContentOptionsUtils.reportContent(getContext(), ReportContent.POST, mData.id, mData.group  , new ReportContentListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(getContext(), R.string.post_reported_toast, Toast.LENGTH_SHORT).show();
                setLoadingOnContentView(false);
            }

            @Override
            public void onFailure() {
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
                setLoadingOnContentView(false);
            }
        });

        mFragment.dismiss();
    }

    /**
     * Confirm calls deletePost. Cancel closes only the alert.
     */
    private void showDeletePostDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mFragment.getContext());

        alertDialog.setTitle(R.string.delete_post_alert_title)
                .setMessage(R.string.delete_post_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePost();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }

    /**
     * Only posts with featured content can be hidden. For any other post this method does nothing,
     * and the dialog stays open.
     */
    private void hideContent() {
        if (mData.getFeaturedContent() != null) {
            setLoadingOnContentView(true);

            String url = Endpoints.hideFeaturedContent(mData.getFeaturedContent().id);

            Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String responseString) {
                    // The hidden broadcast is sent only if the activity is still alive and the
                    // post is still present. It carries the local post, not the server response.
                    if (mActivity.get() != null && mData != null) {
                        Intent intent = new Intent("com.dalrador.featured.content.hidden");
                        intent.putExtra("data", Dalrador.mGson.toJson(mData));
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String responseBody) {
                    Toast.makeText(getContext(), R.string.error_hide_featured_post, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onFailureCompletion() {
                    setLoadingOnContentView(false);
                }
            });

            mFragment.dismiss();
        }
    }

    /**
     * The loading broadcast comes before the null check, but setLoadingOnContentView itself does
     * nothing when mData is null.
     */
    private void deletePost() {
        setLoadingOnContentView(true);

        if (mData != null) {
            String url;
            // Same endpoint split as removeMention: group posts use the group-scoped delete, and
            // the rest use the plain post delete.
            if (mData.group != null) {
                url = Endpoints.deleteGroupPost(mData.group.id, mData.id);
            }
            else {
                url = Endpoints.deletePost(mData.id);
            }

            Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String responseString) {
                    // On success the flag is cleared before the deleted broadcast. Receivers of
                    // post.deleted therefore get the post with its loading flag already false.
                    Toast.makeText(getContext(), R.string.post_deleted_toast, Toast.LENGTH_SHORT).show();
                    setLoadingOnContentView(false);

                    Intent intent = new Intent("com.dalrador.post.deleted");
                    intent.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String responseBody) {
                    setLoadingOnContentView(false);

                    Toast.makeText(getContext(), R.string.post_content_options_delete_error, Toast.LENGTH_SHORT).show();

                    HashMap<String, String> metadata = new HashMap<>();
                    metadata.put("server_error", responseBody);
                    RavenUtils.reportError(new Exception("There was an error deleting the post."), metadata);
                }

                @Override
                protected void onFailureCompletion() {
                    mFragment.dismiss();
                }
            });

            mFragment.dismiss();
        }
    }

    /**
     * Works like hideContent but calls the demote endpoint. On success it sends the same
     * featured.content.hidden action, so receivers cannot tell a demoted post from a hidden one.
     * Posts without featured content are ignored, and the dialog stays open.
     */
    private void demoteContent() {
        if (mData.getFeaturedContent() != null) {
            setLoadingOnContentView(true);

            String url = Endpoints.demoteFeaturedContent(mData.getFeaturedContent().id);

            Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String responseString) {
                    if (mActivity.get() != null) {
                        Intent intent = new Intent("com.dalrador.featured.content.hidden");
                        intent.putExtra("data", Dalrador.mGson.toJson(mData));
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String responseBody) {
                    Toast.makeText(getContext(), R.string.error_demote_featured_post, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onFailureCompletion() {
                    setLoadingOnContentView(false);
                }
            });

            mFragment.dismiss();
        }
    }

    /**
     * Hands the post's shared content and group to SharedContentActionUtils with the POST type.
     * The activity passed in is whatever the weak reference still holds, which may be null.
     */
    private void openShareContentActivity() {
        SharedContentActionUtils.openShareContentActivity(
                mActivity.get(),
                mData.getSharedContent(),
                mData.group,
                SharedContentTypes.POST,
                -1,
                false
        );

        mFragment.dismiss();
    }

    /**
     * Sets the flag on mData itself, then broadcasts the whole post as an update. Example:
     * deletePost sets true and broadcasts it; success sets false and broadcasts again;
     * post.deleted then serializes the same object with false.
     */
    private void setLoadingOnContentView(boolean loading) {
        // The check is on the weak reference, not on its target, so broadcasts continue after the
        // activity is collected. It is null only when the plain constructor was used.
        if (mData != null && mActivity != null) {
            Intent intent = new Intent("com.dalrador.post.updated");
            mData.setPerformingContentOptionsAction(loading);
            intent.putExtra("data", Dalrador.mGson.toJson(mData));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }
}
