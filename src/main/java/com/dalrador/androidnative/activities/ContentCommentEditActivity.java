/*
 * Lets the user rewrite the text of one comment. The parent post or album item, an optional group
 * and the current text all arrive as Gson JSON in the intent. onCreate decodes whichever extras
 * are present and fills the mention-aware editor, and the toolbar's update action then runs
 * validateAndUpdateComment. That method checks the text, picks the endpoint through
 * getEditEndpoint and posts the new text, with mRequestInFlight and the overlay loader blocking a
 * second save. On success the comment returned by the server is broadcast locally, the keyboard is
 * hidden and the screen closes; on failure the screen stays open with the text intact.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.constants.IntentActions;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.MentioningEditText;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Edits the text of a comment on a post or on an album item. The saved comment is broadcast as
 * "com.dalrador.post.comment.updated", so the screens listing it replace their copy.
 */
public class ContentCommentEditActivity extends BaseDalradorActivity {
    /**
     * Each newIntent overload writes either the post key or the album pair, never both, together
     * with the comment and an optional group.
     */
    private static final String KEY_POST = "post";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_ALBUM_CONTENT = "album_content";
    private static final String KEY_COMMENT = "comment";
    private static final String KEY_GROUP = "group";

    /**
     * Set only by the post overload; when present it decides the endpoint ahead of any album
     * fields.
     */
    @Nullable
    private Post mPost;
    @Nullable
    private Album mAlbum;
    @Nullable
    private AlbumContent mAlbumContent;
    /**
     * The comment being edited: its id goes into every endpoint, and its plain text seeds the
     * editor.
     */
    @Nullable
    private ContentComment mComment;
    /**
     * Null outside groups, which switches both mention search and the endpoint to their non-group
     * variants.
     */
    @Nullable
    private Group mGroup;

    private MentioningEditText mCommentEditText;
    private OverlayLoader mOverlayLoader;

    /**
     * Guards against a second save while one is pending.
     */
    private boolean mRequestInFlight = false;

    /**
     * Edit a comment on a post; the group is null outside groups.
     */
    public static Intent newIntent(Context context, Post post, ContentComment comment, @Nullable Group group) {
        Intent intent = new Intent(context, ContentCommentEditActivity.class);
        intent.putExtra(KEY_POST, Dalrador.mGson.toJson(post));
        intent.putExtra(KEY_COMMENT, Dalrador.mGson.toJson(comment));
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        return intent;
    }

    /**
     * Edit a comment on an album item; the group is null outside groups.
     */
    public static Intent newIntent(Context context, Album album, AlbumContent albumContent, ContentComment comment, @Nullable Group group) {
        Intent intent = new Intent(context, ContentCommentEditActivity.class);
        intent.putExtra(KEY_ALBUM, Dalrador.mGson.toJson(album));
        intent.putExtra(KEY_ALBUM_CONTENT, Dalrador.mGson.toJson(albumContent));
        intent.putExtra(KEY_COMMENT, Dalrador.mGson.toJson(comment));
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_comment_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_content_comment_edit_activity);
        toolbar.setTitle(R.string.action_edit_comment);
        setSupportActionBar(toolbar);

        // Each extra is decoded only if present, so the unused fields stay null and
        // getEditEndpoint can tell a post parent from an album parent.
        if (getIntent().hasExtra(KEY_POST)) {
            mPost = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_POST), Post.class);
        }
        if (getIntent().hasExtra(KEY_ALBUM)) {
            mAlbum = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_ALBUM), Album.class);
        }
        if (getIntent().hasExtra(KEY_ALBUM_CONTENT)) {
            mAlbumContent = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_ALBUM_CONTENT), AlbumContent.class);
        }
        if (getIntent().hasExtra(KEY_COMMENT)) {
            mComment = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_COMMENT), ContentComment.class);
        }
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        // initViews reads mGroup and mComment, so it has to run after they are decoded.
        initViews();
    }

    private void initViews() {
        mOverlayLoader = (OverlayLoader) findViewById(R.id.content_comment_edit_overlay_loader);

        mCommentEditText = (MentioningEditText) findViewById(R.id.content_comment_edit_edit_text);
        mCommentEditText.getEditText().setHint(R.string.post_detail_comment_hint);
        mCommentEditText.getEditText().setTextColor(ResourcesCompat.getColor(getResources(), R.color.primary_black, getTheme()));

        // Mentions are searched within the group when there is one.
        if (mGroup != null) {
            mCommentEditText.setGroup(mGroup);
        }

        // The plain text keeps the mention markup, which the edit text turns back into mentions.
        if (mComment != null && mComment.text != null && mComment.text.plain != null) {
            mCommentEditText.setText(mComment.text.plain);
        }

        mCommentEditText.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The update menu supplies action_update, which onOptionsItemSelected turns into a save.
        getMenuInflater().inflate(R.menu.update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if (item != null && item.getItemId() == R.id.action_update) {
            validateAndUpdateComment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The edit endpoint of the comment's parent: a group post or post, or a group, community (an
     * album with no author) or member album item. Null when the parent is unknown.
     */
    @Nullable
    private String getEditEndpoint() {
        if (mComment == null) {
            return null;
        }

        // Example: a post inside group 5 gives editGroupPostComment(5, post id, comment id); the
        // same post without a group gives editPostComment(post id, comment id).
        if (mPost != null) {
            return (mGroup != null)
                    ? Endpoints.editGroupPostComment(mGroup.id, mPost.id, mComment.id)
                    : Endpoints.editPostComment(mPost.id, mComment.id);
        }

        // Both the album and its item are needed; with only one of them the method falls through
        // and returns null.
        if (mAlbum != null && mAlbumContent != null) {
            if (mGroup != null) {
                return Endpoints.editGroupAlbumContentComment(mGroup.id, mAlbum.id, mAlbumContent.id, mComment.id);
            } else if (mAlbum.author == null) {
                return Endpoints.editCommunityAlbumContentComment(mAlbum.id, mAlbumContent.id, mComment.id);
            }
            return Endpoints.editAlbumContentComment(mAlbum.id, mAlbumContent.id, mComment.id);
        }

        return null;
    }

    private void validateAndUpdateComment() {
        // Taps on update while a save is pending are dropped, not queued.
        if (mRequestInFlight) {
            return;
        }

        // Example: "  hi  " is sent as "hi"; text made only of spaces trims to empty, shows a
        // toast and sends nothing.
        final String text = mCommentEditText.getText().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.content_comment_edit_empty_error, Toast.LENGTH_SHORT).show();
            return;
        }

        final String endpoint = getEditEndpoint();
        // Null means the intent lacked the comment or a complete parent, so the problem is logged,
        // the user is told and no request goes out.
        if (endpoint == null) {
            DLog.e("ContentCommentEditActivity opened without a comment and its parent.");
            Toast.makeText(this, R.string.content_comment_edit_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the request starts, so a second tap during the network call returns at the
        // top.
        mRequestInFlight = true;
        mOverlayLoader.show();

        // Only the new text goes in the body; every id travels in the endpoint path.
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", text);

        Request.post(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                // The success path clears the flag and the loader itself; on failure,
                // onFailureCompletion does it.
                mRequestInFlight = false;
                mOverlayLoader.hide();

                // The response body is decoded as the edited comment; if it decodes to null, no
                // broadcast is sent, but the screen still confirms and closes.
                ContentComment comment = Dalrador.mGson.fromJson(responseBody, ContentComment.class);
                if (comment != null) {
                    Intent intent = new Intent(IntentActions.POST_COMMENT_UPDATED);
                    intent.putExtra(IntentActions.KEY_DATA, Dalrador.mGson.toJson(comment));
                    LocalBroadcastManager.getInstance(ContentCommentEditActivity.this).sendBroadcast(intent);
                }

                Toast.makeText(ContentCommentEditActivity.this, R.string.content_comment_edit_success, Toast.LENGTH_SHORT).show();

                // The keyboard opened by the focused editor is hidden before the screen closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
                }

                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                // The screen stays open with the typed text so the user can try again; the raw
                // server body is logged and sent with the error report.
                DLog.e("There was an error editing the comment.");
                DLog.e(responseBody);
                Toast.makeText(ContentCommentEditActivity.this, R.string.content_comment_edit_error, Toast.LENGTH_LONG).show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error editing the comment"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                // Clearing the flag here re-enables the update action after a failure.
                mRequestInFlight = false;
                mOverlayLoader.hide();
            }
        });
    }
}
