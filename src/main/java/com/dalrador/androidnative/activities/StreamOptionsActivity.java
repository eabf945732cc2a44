/*
 * Edits the options of a pending stream in place and hands them back to the caller. onCreate
 * parses the extras, falling back to a default StreamOptions and the personal target. initViews
 * then copies the options into the fields and builds the target radio buttons, while getCategories
 * fetches the category list in the background. Picking a category writes straight into
 * mStreamOptions, but the text fields and switches are copied back only when the Done action calls
 * returnStreamOptions. mStreamTarget is shared state: it is read from the intent, changed by
 * whichever radio button gets checked, and written into the result.
 */
package com.dalrador.androidnative.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.StreamCategoryListAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.Category;
import com.dalrador.androidnative.models.CategoryResponse;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.GroupCategory;
import com.dalrador.androidnative.models.streams.StreamOptions;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.StreamTargetUtils;

import java.util.ArrayList;

import okhttp3.Headers;

/**
 * Edits the options of a stream before it goes live: title, description, category, chat,
 * recording, posting to the feed, and whom the stream is posted as. Started for a result by
 * StreamBroadcastActivity with the extras "stream_options" (StreamOptions JSON), "group" (optional
 * Group JSON) and "stream_target"; "Done" returns RESULT_OK with the same keys, "group" only when
 * one was given.
 */
public class StreamOptionsActivity extends BaseDalradorActivity {
    /**
     * These keys serve for both reading the intent and writing the result, so the caller reads
     * back the same names it sent.
     */
    private static final String KEY_STREAM_OPTIONS = "stream_options";
    private static final String KEY_GROUP = "group";
    private static final String KEY_STREAM_TARGET = "stream_target";

    private StreamOptions mStreamOptions;
    @Nullable
    private Group mGroup;
    private int mStreamTarget = StreamTargetUtils.STREAM_TARGET_PERSONAL;
    /**
     * Filled only by a successful getCategories; while it is empty, showCategoryDialog shows a
     * toast instead of a dialog.
     */
    private final ArrayList<Category> mCategories = new ArrayList<>();

    private EditText mTitleEditText;
    private EditText mDescriptionEditText;
    private RadioGroup mTargetRadioGroup;
    private TextView mCategoryText;
    private Switch mChatSwitch;
    private Switch mKeepRecordingSwitch;
    private Switch mPostToFeedSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_options);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_stream_options_activity);
        toolbar.setTitle(R.string.title_activity_stream_options);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_STREAM_OPTIONS)) {
            mStreamOptions = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_STREAM_OPTIONS), StreamOptions.class);
        }
        // Missing or "null" options start from the defaults.
        if (mStreamOptions == null) {
            mStreamOptions = new StreamOptions();
        }

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        // A missing extra keeps the personal target, the same value as the field's initializer.
        mStreamTarget = getIntent().getIntExtra(KEY_STREAM_TARGET, StreamTargetUtils.STREAM_TARGET_PERSONAL);

        // initViews must come first because it reads mStreamOptions. The saved category name shows
        // even before the list arrives, since updateCategoryText uses only mStreamOptions.
        initViews();
        getCategories();
    }

    private void initViews() {
        mTitleEditText = (EditText) findViewById(R.id.stream_options_title_field);
        mDescriptionEditText = (EditText) findViewById(R.id.stream_options_description_field);
        mTargetRadioGroup = (RadioGroup) findViewById(R.id.stream_options_target_radio_group);
        mCategoryText = (TextView) findViewById(R.id.stream_options_category_text);
        mChatSwitch = (Switch) findViewById(R.id.stream_options_chat_switch);
        mKeepRecordingSwitch = (Switch) findViewById(R.id.stream_options_keep_recording_switch);
        mPostToFeedSwitch = (Switch) findViewById(R.id.stream_options_post_to_feed_switch);

        mTitleEditText.setText(mStreamOptions.title);
        mDescriptionEditText.setText(mStreamOptions.description);
        mChatSwitch.setChecked(mStreamOptions.isChatEnabled);
        mKeepRecordingSwitch.setChecked(mStreamOptions.keepRecording);
        mPostToFeedSwitch.setChecked(mStreamOptions.postToFeed);
        updateCategoryText();

        mCategoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });

        initTargetViews();
    }

    /**
     * One radio button per target the user may stream to: personal or the group's own stream when
     * a group was given, personal or the community's stream otherwise. The target passed in is
     * always offered, so the current choice stays selectable.
     */
    private void initTargetViews() {
        // Dalrador.getMembership() may return null, and that case is handled just below.
        DalradorMembership membership = Dalrador.getMembership();
        // The target names come from the membership; without one only the current target stays.
        if (membership == null) {
            mTargetRadioGroup.setVisibility(View.GONE);
            return;
        }

        // One helper serves every button: each setStreamTarget call in the loop changes which
        // display name getDisplayName returns.
        StreamTargetUtils targetUtils = new StreamTargetUtils();
        targetUtils.setMembership(membership);
        targetUtils.setGroup(mGroup);

        ArrayList<Integer> targets = new ArrayList<>();
        // Each target is added when the permission allows it or when it is already the current
        // target. For example, with a group given, the target set to GROUP and no admin
        // permission, the group button is still added so the current choice is not lost.
        if (PermissionUtils.canCreateMemberStream(mGroup) || mStreamTarget == StreamTargetUtils.STREAM_TARGET_PERSONAL) {
            targets.add(StreamTargetUtils.STREAM_TARGET_PERSONAL);
        }
        if (mGroup != null) {
            if (PermissionUtils.canCreateAdminStream(mGroup) || mStreamTarget == StreamTargetUtils.STREAM_TARGET_GROUP) {
                targets.add(StreamTargetUtils.STREAM_TARGET_GROUP);
            }
        } else if (PermissionUtils.canCreateAdminStream(null) || mStreamTarget == StreamTargetUtils.STREAM_TARGET_COMMUNITY) {
            targets.add(StreamTargetUtils.STREAM_TARGET_COMMUNITY);
        }

        // The loop variable is final so each listener captures its own target value rather than
        // the last one.
        for (final int target : targets) {
            targetUtils.setStreamTarget(target);

            RadioButton radioButton = new RadioButton(this);
            // RadioGroup.check works by view id, so each button made in code needs its own unique
            // id.
            radioButton.setId(View.generateViewId());
            radioButton.setText(targetUtils.getDisplayName());
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mStreamTarget = target;
                    }
                }
            });
            mTargetRadioGroup.addView(radioButton);

            // The button is checked after addView so the group can find it by id. Checking it
            // fires its listener, which sets mStreamTarget to the value it already had. If no
            // target in the list matches, no button is checked and the value passed in is kept.
            if (target == mStreamTarget) {
                mTargetRadioGroup.check(radioButton.getId());
            }
        }
    }

    /**
     * Loads the community's categories, the list groups are filed under too, for the category
     * picker.
     */
    private void getCategories() {
        Request.get(this, Endpoints.getGroupCategories(), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                CategoryResponse categoryResponse = Dalrador.mGson.fromJson(response, CategoryResponse.class);
                // The list is cleared before it is filled, so a response replaces earlier
                // categories instead of adding to them, and a null body leaves it empty.
                mCategories.clear();
                if (categoryResponse != null && categoryResponse.data != null) {
                    // Only the id and name of each GroupCategory are copied into the Category
                    // objects the picker shows.
                    for (GroupCategory groupCategory : categoryResponse.data) {
                        Category category = new Category();
                        category.id = groupCategory.id;
                        category.name = groupCategory.name;
                        mCategories.add(category);
                    }
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error loading the stream categories.");
                DLog.e(response);
                Toast.makeText(StreamOptionsActivity.this, R.string.error_get_stream_categories, Toast.LENGTH_SHORT).show();
            }

            // Left empty because nothing is shown while the categories load, so there is nothing
            // to undo.
            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    private void showCategoryDialog() {
        if (mCategories.isEmpty()) {
            Toast.makeText(this, R.string.stream_options_no_categories, Toast.LENGTH_SHORT).show();
            return;
        }

        final StreamCategoryListAdapter adapter = new StreamCategoryListAdapter(this, mCategories);
        new AlertDialog.Builder(this)
                .setTitle(R.string.stream_options_category_dialog_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index, which the adapter maps back to a
                        // category. The choice goes into mStreamOptions right away, though it is
                        // returned only on Done.
                        mStreamOptions.category = adapter.getData(which);
                        updateCategoryText();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the current category as it was.
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void updateCategoryText() {
        // A category whose name is null still shows the "none" text, even though it stays set in
        // the options.
        if (mStreamOptions.category != null && mStreamOptions.category.name != null) {
            mCategoryText.setText(mStreamOptions.category.name);
        } else {
            mCategoryText.setText(R.string.stream_options_category_none);
        }
    }

    /**
     * Hands the edited options back. Without a "group" extra the broadcaster clears its group, so
     * the group given is always returned.
     */
    private void returnStreamOptions() {
        // The fields and switches are read only here, so leaving by Back discards those edits.
        // Without setResult, Android delivers RESULT_CANCELED to the caller.
        mStreamOptions.title = mTitleEditText.getText().toString().trim();
        mStreamOptions.description = mDescriptionEditText.getText().toString().trim();
        mStreamOptions.isChatEnabled = mChatSwitch.isChecked();
        mStreamOptions.keepRecording = mKeepRecordingSwitch.isChecked();
        mStreamOptions.postToFeed = mPostToFeedSwitch.isChecked();

        Intent data = new Intent();
        data.putExtra(KEY_STREAM_OPTIONS, Dalrador.mGson.toJson(mStreamOptions));
        // The target is sent as a plain int, not JSON, matching how onCreate reads it with
        // getIntExtra.
        data.putExtra(KEY_STREAM_TARGET, mStreamTarget);
        if (mGroup != null) {
            data.putExtra(KEY_GROUP, Dalrador.mGson.toJson(mGroup));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stream_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // Only the Done item returns a result; other items, such as the home arrow, go to the base
        // class.
        if (item != null && item.getItemId() == R.id.action_stream_options_done) {
            returnStreamOptions();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
