/*
 * Lets the user share an existing piece of content, with optional text, to the community or to a
 * group. newIntent packs the content and its context into extras, onCreate unpacks them, and the
 * share-to row opens ShareContentSelectDestinationActivity, whose result sets mSelectedGroup. The
 * toolbar share action then posts to the share endpoint with a body built from mSelectedGroup and
 * the typed text. On success it broadcasts a created event carrying the resulting post and closes;
 * on failure it shows a toast and hides the loader.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.ShareableGroup;
import com.dalrador.androidnative.models.SharedContent;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.responses.ShareContentResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.views.MentioningEditText;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.SharedContentShareToView;
import com.dalrador.androidnative.views.SharedContentView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class ShareContentActivity extends BaseDalradorActivity{

    /**
     * Extra keys are shared by newIntent and onCreate, so both sides must use the same strings.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_GROUP = "group";
    private static final String KEY_TYPE = "content_type";
    private static final String KEY_PARENT_CONTENT = "parent_content";
    private static final String KEY_IS_COMMUNITY = "is_community";

    /**
     * Request code matched in onActivityResult to recognise results from the destination picker.
     */
    public static final int REQUEST_CODE_SELECT_DESTINATION = 0;

    private SharedContent mSharedContent;
    private SharedContentTypes mContentType;
    private Group mGroup;
    /**
     * Stays at Java's default 0 when the intent carries no parent extra.
     */
    private int mParentContentId;
    private boolean mIsCommunity;

    private SharedContentView mSharedContentView;
    private MentioningEditText mMentioningEditText;
    private OverlayLoader mOverlayLoader;
    private SharedContentShareToView mShareToView;

    // The group to which the content will be shared.
    // If null, it will be shared to the community.
    @Nullable
    private ShareableGroup mSelectedGroup;

    /**
     * Content and group are stored as Gson JSON strings, the type as a Serializable enum extra,
     * and the id and flag as primitives. A null group leaves KEY_GROUP out, and onCreate then
     * leaves mGroup null.
     */
    public static Intent newIntent(Context context, SharedContent content, @Nullable Group group, SharedContentTypes type,
                                   int parentContent, boolean isCommunity){

        Intent intent = new Intent(context, ShareContentActivity.class);
        intent.putExtra(KEY_CONTENT, Dalrador.mGson.toJson(content, SharedContent.class));
        if(group != null)
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group, Group.class));
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PARENT_CONTENT, parentContent);
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_content);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_share_content_activity));
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get content object from the intent.
        if(getIntent().hasExtra(KEY_CONTENT)){
            mSharedContent = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_CONTENT), SharedContent.class);
        }else{
            // Content is the only required extra; without it the activity fails at once instead of
            // rendering an empty share screen.
            throw new RuntimeException("SharedContent required for ShareContentActivity.");
        }
        if(getIntent().hasExtra(KEY_GROUP)){
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }
        if(getIntent().hasExtra(KEY_TYPE)){
            // The enum was stored through putExtra with a Serializable, so it is read back with
            // getSerializableExtra and a cast.
            mContentType = (SharedContentTypes) getIntent().getSerializableExtra(KEY_TYPE);
        }
        if(getIntent().hasExtra(KEY_PARENT_CONTENT)){
            // The -1 fallback is not reached, because hasExtra was checked first.
            mParentContentId = getIntent().getIntExtra(KEY_PARENT_CONTENT, -1);
        }
        if(getIntent().hasExtra(KEY_IS_COMMUNITY)){
            mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false);
        }

        // Views are set up only after every extra is read, because initViews hands mSharedContent
        // to the preview.
        initViews();
    }

    private void initViews(){
        mSharedContentView = findViewById(R.id.share_content_content_view);
        mMentioningEditText = findViewById(R.id.share_content_mentioning_edit_text);
        mOverlayLoader = findViewById(R.id.share_content_overlay_loader);
        mShareToView = findViewById(R.id.share_content_share_to_view);

        // Passes the current selection so the picker can mark it; the picker's answer arrives in
        // onActivityResult under REQUEST_CODE_SELECT_DESTINATION.
        mShareToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(ShareContentSelectDestinationActivity.newIntent(ShareContentActivity.this,
                        mSelectedGroup), REQUEST_CODE_SELECT_DESTINATION);
            }
        });

        mSharedContentView.setData(mSharedContent);

        // Set edit text hint.
        if(mMentioningEditText.getEditText() != null)
            mMentioningEditText.getEditText().setHint(getResources().getString(R.string.hint_share_content));
    }

    /**
     * The URL carries the content id, type, source group, parent id and community flag from the
     * intent, while the body carries the destination and the text. The overlay loader stays up on
     * success because the activity finishes; only the failure path hides it.
     */
    private void shareContent(){
        mOverlayLoader.show();

        Map<String, Object> params = getRequestParams();
        Request.post(this, Endpoints.shareContent(mSharedContent.getId(), mContentType, mGroup, mParentContentId, mIsCommunity),
                params, new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String response) {
                        Toast.makeText(ShareContentActivity.this, R.string.content_share_success, Toast.LENGTH_SHORT).show();

                        // Starts as an empty Post, so the broadcast still carries a value for
                        // content types the switch doesn't list.
                        Post sharedPost = new Post();
                        // Broadcast a CREATED event to update other activities.
                        switch(mContentType){
                            case POST:
                                // A shared post comes back wrapped, so it is read from the data
                                // field of ShareContentResponse; the other listed types return the
                                // post as the top-level JSON.
                                sharedPost = Dalrador.mGson.fromJson(response, ShareContentResponse.class).data;
                                break;

                            case STREAM:
                                sharedPost = Dalrador.mGson.fromJson(response, Post.class);
                                break;

                            case ALBUM_CONTENT:
                                sharedPost = Dalrador.mGson.fromJson(response, Post.class);
                                break;

                            case ALBUM:
                                sharedPost = Dalrador.mGson.fromJson(response, Post.class);
                                break;

                            default:
                                break;
                        }

                        // Receivers registered with LocalBroadcastManager for this action get the
                        // new post as JSON under "data".
                        Intent createdIntent = new Intent("com.dalrador.post.created");
                        createdIntent.putExtra("data", Dalrador.mGson.toJson(sharedPost));
                        LocalBroadcastManager.getInstance(ShareContentActivity.this).sendBroadcast(createdIntent);

                        finish();
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String response) {
                        Toast.makeText(ShareContentActivity.this, R.string.error_share_content, Toast.LENGTH_SHORT).show();
                        DLog.e("There was an error sharing the content");
                        DLog.e(response);

                    }

                    @Override
                    protected void onFailureCompletion() {
                        // Runs after a failure, hiding the overlay so the share action can be
                        // tried again.
                        mOverlayLoader.hide();
                    }
                });
    }

    /**
     * Example: with a selected group of id 7 and text "hi", the body is group_id=7, type=group,
     * text=hi; with no group and empty text it is just type=community.
     */
    private Map<String, Object> getRequestParams(){
        Map<String, Object> requestParams = new HashMap<>();

        if(mSelectedGroup != null){
            requestParams.put("group_id", mSelectedGroup.id);
            requestParams.put("type", "group");
        }else{
            requestParams.put("type", "community");
        }
        // Null or empty text is left out of the body rather than sent as an empty string.
        if(mMentioningEditText.getText() != null && !mMentioningEditText.getText().isEmpty())
            requestParams.put("text", mMentioningEditText.getText());

        return requestParams;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item){
        // The share action starts the request, and the item is still passed to super, so items
        // this method doesn't match, such as home-as-up enabled in onCreate, reach the base
        // handling.
        if(item != null){
            if(item.getItemId() == R.id.action_share){
                shareContent();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, and the previous destination stays selected.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_SELECT_DESTINATION){
                // Set the selected group.
                // Null value is required to share to community, which is represented by null in mSelectedGroup.
                ShareableGroup selectedGroup = null;
                // An OK result with no data, or with no "data" extra, leaves selectedGroup null
                // and so selects the community; this is what the picker's community row returns.
                if(data != null){
                    if(data.hasExtra("data")){
                        selectedGroup = Dalrador.mGson.fromJson(data.getStringExtra("data"), ShareableGroup.class);
                    }
                }
                mSelectedGroup = selectedGroup;

                // setData also receives null in the community case.
                mShareToView.setData(selectedGroup);
            }
        }
    }
}
