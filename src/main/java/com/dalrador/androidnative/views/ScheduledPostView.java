package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.content.ScheduledPost;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.TimestampUtils;

import java.util.HashMap;

/**
 * List row for a scheduled post: when it goes out, then the post itself drawn by a PostView in its
 * scheduled style, whose options icon opens the scheduled post options (edit, cancel).
 */
public class ScheduledPostView extends LinearLayout {

    private TextView mScheduledTimeText;
    private PostView mPostView;

    @Nullable
    private ScheduledPost mScheduledPost;

    public ScheduledPostView(Context context) {
        super(context);
        initView();
    }

    public ScheduledPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduledPostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.scheduled_post_view, this);

        mScheduledTimeText = (TextView) findViewById(R.id.scheduled_post_view_time_text);
        mPostView = (PostView) findViewById(R.id.scheduled_post_view_post_view);
        // setData calls this again after binding the post, so the scheduled style holds after
        // PostView.setData.
        mPostView.showScheduledPostContentOptions();

        // The post view has one options icon in its member header and one in its community header;
        // both open the same options.
        OnClickListener contentOptionsListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openContentOptions();
            }
        };
        // Both icons share one listener, so they cannot drift apart.
        mPostView.getScheduledPostContentOptionsIcon().setOnClickListener(contentOptionsListener);
        mPostView.getCommunityScheduledPostContentOptionsIcon().setOnClickListener(contentOptionsListener);
    }

    /**
     * A null scheduled post leaves the row unchanged.
     */
    public void setData(@Nullable ScheduledPost scheduledPost) {
        if (scheduledPost != null) {
            // A later null keeps this post, and taps on the options still open it.
            mScheduledPost = scheduledPost;

            // The time is stored as a local time of the post's time zone; it is shown in the
            // device's.
            if (mScheduledPost.dalrador != null && mScheduledPost.dalrador.datetimeTimezoneAware != null) {
                // The formatted local time and zone id become an epoch time, then are shown in the
                // device zone. For example, 09:00 in a zone at UTC+2 shows as 08:00 on a device at
                // UTC+1.
                long scheduledTime = TimestampUtils.getScheduledEpochTime(
                        mScheduledPost.dalrador.datetimeTimezoneAware.formatted, mScheduledPost.dalrador.timezone);
                mScheduledTimeText.setText(String.format(getResources().getString(R.string.scheduled_post_view_scheduled_for),
                        TimestampUtils.getMonthDayTimeString(getContext(), scheduledTime)));
                mScheduledTimeText.setVisibility(VISIBLE);
            } else {
                // Without a zone-aware time, the row shows only the post.
                mScheduledTimeText.setVisibility(GONE);
            }

            if (mScheduledPost.post != null) {
                mPostView.setData(mScheduledPost.post);
                mPostView.setVisibility(VISIBLE);
            } else {
                // With no post, the row shows only its time.
                mPostView.setVisibility(GONE);
            }
            mPostView.showScheduledPostContentOptions();
        }
    }

    private void openContentOptions() {
        // Before any post is set, a tap on the options does nothing.
        if (mScheduledPost != null) {
            HashMap<String, Object> args = new HashMap<>();
            // The options view reads the scheduled post back from the "content" JSON string.
            args.put("content", Dalrador.mGson.toJson(mScheduledPost));

            // The dialog needs an AppCompatActivity's support fragment manager. If none is found,
            // the error is reported and nothing opens.
            AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
            if (activity != null) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ContentOptionsDialogFragment.newInstance(ContextContentTypes.scheduled_post, args).show(ft, "dialog");
            } else {
                RavenUtils.reportError(new Exception("An error occurred trying to open the scheduled post content options dialog"), null);
            }
        }
    }
}
