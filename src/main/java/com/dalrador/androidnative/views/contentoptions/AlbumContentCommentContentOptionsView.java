/*
 * Builds the action rows for one comment on an album item inside a ContentOptionsDialogFragment:
 * edit, view history, report and delete, in whatever order and subset
 * ContentCommentContentOptionsUtils returns. The fragment-based constructor decodes the album,
 * item, comment and optional group from JSON strings in the params map, then creates the rows.
 * Edit and history open activities and close the sheet. Report and delete first ask for
 * confirmation, then call the server and show a loader on the comment when the host is an
 * AlbumContentDetailActivity. A successful delete is announced through a local broadcast carrying
 * the deleted comment.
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
import com.dalrador.androidnative.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.activities.ContentCommentEditActivity;
import com.dalrador.androidnative.activities.ContentCommentHistoryActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.contentoptions.ContentCommentContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class AlbumContentCommentContentOptionsView extends ContentOptionsView {
    /**
     * Keys of the params map. Each value must be a JSON string of the matching model, because
     * initView casts it to String before Gson parses it.
     */
    public static final String KEY_ALBUM = "album";
    public static final String KEY_ALBUM_CONTENT = "album_content";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_GROUP = "group";

    // Members
    private WeakReference<FragmentActivity> mActivity;
    private Album mAlbum;
    private AlbumContent mAlbumContent;
    private ContentComment mComment;
    /**
     * Supplies the context for rows and dialogs and is dismissed after each finished action; the
     * host activity is held only weakly in mActivity, so this view does not keep it alive.
     */
    private ContentOptionsDialogFragment mFragment;
    private Group mGroup;
    private HashMap<String, Object> mParams;


    // Constructors
    public AlbumContentCommentContentOptionsView(Context context) {
        // This constructor leaves every field unset and adds no rows; the fragment-based
        // constructor is the one that builds the options.
        super(context);
    }

    public AlbumContentCommentContentOptionsView(
        @NonNull ContentOptionsDialogFragment fragment,
        @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        // Params are stored before initView runs because initView reads them.
        mParams = params;
        initView(fragment);
    }

    /**
     * Album, item and comment are required and the group is optional. If params is null or any
     * required key is missing, a RuntimeException is thrown before any row is created. A value
     * that is not a String fails the cast with ClassCastException.
     */
    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        if (mParams != null &&
            mParams.containsKey(KEY_ALBUM) &&
            mParams.containsKey(KEY_ALBUM_CONTENT) &&
            mParams.containsKey(KEY_COMMENT)) {

            mAlbum = Dalrador.mGson.fromJson((String) mParams.get(KEY_ALBUM), Album.class);
            mAlbumContent = Dalrador.mGson.fromJson((String) mParams.get(KEY_ALBUM_CONTENT), AlbumContent.class);
            mComment = Dalrador.mGson.fromJson((String) mParams.get(KEY_COMMENT), ContentComment.class);
            if (mParams.containsKey(KEY_GROUP)) {
                mGroup = Dalrador.mGson.fromJson((String) mParams.get(KEY_GROUP), Group.class);
            }
        } else {
            throw new RuntimeException("AlbumContentCommentContentOptionsView requires album, albumContent and comment params.");
        }

        createOptionViews();
    }

    /**
     * Adds one ContentOptionView per returned option, so the visible rows and their order come
     * entirely from getContentOptions for this comment; an empty list leaves the sheet with no
     * rows.
     */
    private void createOptionViews() {
        ArrayList<ContentCommentContentOptionsUtils.CommentContentOptions> options = ContentCommentContentOptionsUtils.getContentOptions(mComment);
        for (ContentCommentContentOptionsUtils.CommentContentOptions option : options) {

            switch (option) {
                case EDIT:
                    ContentOptionView editView = new ContentOptionView(mFragment.getContext());
                    editView.setTitle(getResources().getString(R.string.action_edit_comment));
                    editView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editContent();
                        }
                    });
                    addView(editView);
                    break;

                case VIEW_HISTORY:
                    ContentOptionView viewHistoryView = new ContentOptionView(mFragment.getContext());
                    viewHistoryView.setTitle(getResources().getString(R.string.action_view_comment_history));
                    viewHistoryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewHistory();
                        }
                    });
                    addView(viewHistoryView);
                    break;

                case REPORT:
                    ContentOptionView reportView = new ContentOptionView(mFragment.getContext());
                    reportView.setTitle(getResources().getString(R.string.action_report_comment));
                    reportView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showReportContentDialog();
                        }
                    });
                    addView(reportView);
                    break;

                case DELETE:
                    ContentOptionView deleteContentCommentView = new ContentOptionView(mFragment.getContext());
                    deleteContentCommentView.setTitle(getContext().getString(R.string.comment_content_options_delete));
                    deleteContentCommentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDeleteCommentDialog();
                        }
                    });
                    addView(deleteContentCommentView);
                    break;
            }
        }
    }

    /**
     * Passes all four decoded models to the edit screen; mGroup is null when the params had no
     * group key.
     */
    private void editContent() {
        getContext().startActivity(
            ContentCommentEditActivity.newIntent(
                getContext(),
                mAlbum,
                mAlbumContent,
                mComment,
                mGroup
            )
        );
        mFragment.dismiss();
    }

    /**
     * Marks the comment as loading and reports it as ALBUM_CONTENT_COMMENT under the comment's own
     * group. On either outcome it clears the loader, shows a toast and closes the sheet, so the
     * sheet stays open while the report is in flight.
     */
    private void flagContent() {
        setLoadingOnComment(true);

        ContentOptionsUtils.reportContent(
            getContext(),
            ReportContent.ALBUM_CONTENT_COMMENT,
            mComment.id,
            mComment.group,
            new ReportContentListener() {
                @Override
                public void onSuccess() {
                    setLoadingOnComment(false);
                    Toast.makeText(getContext(), R.string.content_options_comment_reported_toast, Toast.LENGTH_SHORT).show();
                    mFragment.dismiss();
                }

                @Override
                public void onFailure() {
                    setLoadingOnComment(false);
                    Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
                    mFragment.dismiss();
                }
            }
        );
    }

    /**
     * Confirmation step for reporting: only the positive button reaches flagContent, so cancelling
     * sends nothing.
     */
    private void showReportContentDialog() {
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.report_content_generic_alert_title)
            .setMessage(R.string.report_comment_generic_alert_message)
            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    flagContent();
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
     * Takes the same arguments as editContent, so the history screen gets the same album, item,
     * comment and group.
     */
    private void viewHistory() {
        getContext().startActivity(
            ContentCommentHistoryActivity.newIntent(
                getContext(),
                mAlbum,
                mAlbumContent,
                mComment,
                mGroup
            )
        );
        mFragment.dismiss();
    }

    /**
     * Built on the fragment's context. Confirming calls deleteComment, and cancelling only closes
     * the dialog.
     */
    private void showDeleteCommentDialog() {
        new AlertDialog.Builder(mFragment.getContext())
            .setTitle(R.string.delete_album_content_comment_alert_title)
            .setMessage(R.string.delete_album_content_comment_alert_message)
            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteComment();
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
     * Picks the endpoint from the album. A group album uses the group endpoint with the group id.
     * Otherwise, an album with no author is treated as community content. Otherwise, the plain
     * album endpoint is used. For example, an album with group null and author set resolves to
     * deleteAlbumContentComment(album id, item id, comment id). The request is a POST with no
     * body.
     */
    private void deleteComment() {
        setLoadingOnComment(true);
        String endpoint = (mAlbum.group != null)
            ? Endpoints.deleteGroupAlbumContentComment(mAlbum.group.id, mAlbum.id, mAlbumContent.id, mComment.id)
            : (mAlbum.author == null)
            ? Endpoints.deleteCommunityAlbumContentComment(mAlbum.id, mAlbumContent.id, mComment.id)
            : Endpoints.deleteAlbumContentComment(mAlbum.id, mAlbumContent.id, mComment.id);

        Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Listeners of this local broadcast receive the deleted comment as JSON under the
                // data extra. The sheet closes only after the broadcast is sent.
                setLoadingOnComment(false);
                Intent intent = new Intent("com.dalrador.post.comment.deleted");
                intent.putExtra("data", Dalrador.mGson.toJson(mComment));
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                mFragment.dismiss();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // The raw server response is logged and shown to the user as a long toast; closing
                // the sheet is left to onFailureCompletion.
                setLoadingOnComment(false);
                DLog.e("Error deleting album content comment.");
                DLog.e(responseString);
                Toast.makeText(mFragment.getContext(), responseString, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onFailureCompletion() {
                mFragment.dismiss();
            }
        });
    }

    /**
     * Does nothing unless the weakly held activity is still alive, is an
     * AlbumContentDetailActivity, and a comment was decoded. A cleared reference returns null,
     * which fails the instanceof test.
     */
    private void setLoadingOnComment(boolean loading) {
        if ((mActivity != null)
            && (mActivity.get() instanceof AlbumContentDetailActivity)
            && mComment != null) {
            AlbumContentDetailActivity activity = (AlbumContentDetailActivity) mActivity.get();
            activity.setCommentLoader(mComment.id, loading);
        }
    }

}
