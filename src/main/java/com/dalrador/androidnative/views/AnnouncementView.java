/*
 * Renders one announcement card: community avatar, upper-cased title, relative timestamp, a
 * collapsible body, attached media and optional sponsor details. An options icon opens a
 * content-options dialog with the announcement as JSON. initView inflates the layout, caches the
 * views and installs the listeners once, and setData binds an Announcement into mAnnouncement,
 * which the listeners read later. When the body is expanded or collapsed, the new state is stored
 * on the announcement and broadcast locally as JSON. Media views are rebuilt only when the bound
 * announcement's id or its media presence changes.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ExpandableTextListener;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.AnnouncementContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

public class AnnouncementView extends LinearLayout {

    /**
     * The currently bound announcement. The body's expand listener writes its expanded flag, and
     * the next setData reads it back.
     */
    private Announcement mAnnouncement;
    private RoundedImageView mCommunityAvatar;
    private TextView mTimestampText;
    private TextView mTitleText;
    private ExpandableLinkifiedTextView mBodyText;
    private LinearLayout mMediaContainer;
    private View mTopAccentView;
    private View mBottomAccentView;

    // Sponsor info
    private LinearLayout mSponsorContainer;
    private RoundedImageView mSponsorAvatar;
    private TextView mSponsorName;
    private TextView mSponsorText;
    private TextView mSponsorUrl;

    private ExpandableTextListener mExpandListener;

    private ContentOptionsCompoundIcon mContentOptions;

    public AnnouncementView(Context context) {
        super(context);
        initView();
    }

    public AnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnnouncementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.announcement_view, this);
        setOrientation(android.widget.LinearLayout.VERTICAL);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mBodyText = (ExpandableLinkifiedTextView) findViewById(R.id.announcement_body_text);
        mBodyText.setMaxLines(3);
        // Expansion state is kept on the Announcement, not only in the view, so setData can
        // restore it through setExpanded when the same announcement is bound again. Each change is
        // also broadcast by handleAnnouncementUpdated.
        mBodyText.setExpandListener(new ExpandableTextListener() {
            @Override
            public void onTextExpanded() {
                mAnnouncement.setIsExpanded(true);
                handleAnnouncementUpdated();
            }

            @Override
            public void onTextCollapsed() {
                mAnnouncement.setIsExpanded(false);
                handleAnnouncementUpdated();
            }
        });
        mTimestampText = (TextView) findViewById(R.id.announcement_timestamp_text);
        mTitleText = (TextView) findViewById(R.id.announcement_title_text);
        mMediaContainer = (LinearLayout) findViewById(R.id.announcement_media_container);
        mCommunityAvatar = (RoundedImageView) findViewById(R.id.announcement_community_avatar);
        mTopAccentView = findViewById(R.id.announcement_top_accent_view);
        mBottomAccentView = findViewById(R.id.announcement_bottom_accent_view);
        mSponsorContainer = (LinearLayout) findViewById(R.id.announcement_sponsor_container);
        mSponsorAvatar = (RoundedImageView) findViewById(R.id.announcement_sponsor_avatar);
        mSponsorName = (TextView) findViewById(R.id.announcement_sponsor_display_name);
        mSponsorText = (TextView) findViewById(R.id.announcement_sponsor_text);
        mSponsorUrl = (TextView) findViewById(R.id.announcement_sponsor_url);

        mContentOptions = (ContentOptionsCompoundIcon) findViewById(R.id.announcement_content_options);
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before any announcement is bound do nothing.
                if (mAnnouncement != null) {

                    HashMap<String, Object> extras = new HashMap<>();
                    // The announcement is serialized with the app-wide Gson and passed under the
                    // key content.
                    extras.put("content", Dalrador.mGson.toJson(mAnnouncement));

                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
                    if (activity != null) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment dialog = ContentOptionsDialogFragment.newInstance(ContextContentTypes.announcement, extras);
                        dialog.show(ft, "dialog");
                    } else {
                        // If no AppCompatActivity is found, the dialog is skipped and the failure
                        // is reported through RavenUtils.
                        Exception exception = new Exception("An error occurred trying to open AnnouncementView content options dialog");
                        RavenUtils.reportError(exception, null);
                    }
                }
            }
        });
    }

    public void setData(Announcement announcement) {
        // Null input leaves the current binding and everything on screen untouched.
        if (announcement == null) {
            return;
        }

        // Media is only rebuilt when the announcement or its media presence changed
        boolean reloadMedia = true;
        // The check compares against the previous mAnnouncement, so it must run before that field
        // is overwritten. Example: rebinding the same id while it still has media keeps the
        // existing media views, but a new id, or media added or removed, rebuilds them.
        if (mAnnouncement != null && mAnnouncement.id == announcement.id && mAnnouncement.hasMedia() == announcement.hasMedia()) {
            reloadMedia = false;
        }
        
        mAnnouncement = announcement;

        // The options icon appears only when at least one content option applies to this
        // announcement.
        if (AnnouncementContentOptionsUtils.getContentOptions(mAnnouncement).size() > 0) {
            mContentOptions.setData(mAnnouncement);
            mContentOptions.setVisibility(VISIBLE);
        } else {
            mContentOptions.setVisibility(GONE);
        }

        // The avatar is chosen in this order: the group's large avatar when there is a group, else
        // the app-wide community avatar, else the default drawable. Clearing the Glide target
        // first cancels any pending load so that load cannot later replace the default image.
        if (mAnnouncement.group != null) {
            if (mAnnouncement.group.getLargeAvatar() != null) {
                GlideApp.with(getContext())
                        .load(mAnnouncement.group.getLargeAvatar())
                        .into(mCommunityAvatar);
            } else {
                GlideApp.with(getContext()).clear(mCommunityAvatar);
                mCommunityAvatar.setImageResource(R.drawable.default_avatar);
            }
        } else if (Dalrador.getCommunityAvatar() != null) {
            GlideApp.with(getContext())
                    .load(Dalrador.getCommunityAvatar())
                    .into(mCommunityAvatar);
        } else {
            GlideApp.with(getContext()).clear(mCommunityAvatar);
            mCommunityAvatar.setImageResource(R.drawable.default_avatar);
        }

        mTitleText.setText(mAnnouncement.title.toUpperCase());

        // The body shows only when plain text exists and is non-empty. The stored expanded state
        // is applied before the text is set.
        if (mAnnouncement.text != null && !mAnnouncement.text.plain.isEmpty()) {
            mBodyText.setExpanded(mAnnouncement.isExpanded());
            mBodyText.setExpandableText(mAnnouncement.text.plain);
            mBodyText.setVisibility(VISIBLE);
        } else {
            mBodyText.setVisibility(GONE);
        }

        // Seconds are converted to milliseconds. A minimum resolution of MINUTE_IN_MILLIS means
        // the span is given in minutes or larger units, never in seconds.
        mTimestampText.setText(DateUtils.getRelativeTimeSpanString(mAnnouncement.timestamp * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        if (reloadMedia) {
            // Old media views are removed before MediaFactory fills the container from the
            // announcement's media, which is passed together with the announcement id.
            mMediaContainer.removeAllViews();
            if (mAnnouncement.hasMedia()) {
                MediaFactory.create(getContext(), mAnnouncement.getMedia(), mMediaContainer, mAnnouncement.id);
            } else {
                mMediaContainer.setVisibility(GONE);
            }
        }

        // The sponsor block needs both a campaign and its sponsor. The campaign text is optional
        // and is hidden when null.
        if (mAnnouncement.campaign != null && mAnnouncement.campaign.sponsor != null) {
            mSponsorName.setText(mAnnouncement.campaign.sponsor.displayName);
            if (mAnnouncement.campaign.text != null) {
                mSponsorText.setText(mAnnouncement.campaign.text.plain);
                mSponsorText.setVisibility(VISIBLE);
            } else {
                mSponsorText.setVisibility(GONE);
            }
            mSponsorUrl.setText(mAnnouncement.campaign.url);
            mSponsorContainer.setVisibility(VISIBLE);

            // The sponsor avatar uses the small size at high priority, with the default avatar
            // shown both while loading and on error.
            if (mAnnouncement.campaign.sponsor.avatar != null) {
                GlideApp.with(getContext())
                        .load(mAnnouncement.campaign.sponsor.avatar.small)
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mSponsorAvatar);
            }
        } else {
            mSponsorContainer.setVisibility(GONE);
        }
    }

    /**
     * Hides the top and bottom accent strips, for use when the card appears inside a list.
     */
    public void enableListStyle() {
        mTopAccentView.setVisibility(GONE);
        mBottomAccentView.setVisibility(GONE);
    }

    /**
     * Sends the whole announcement, serialized with Gson, under the extra data on the action
     * com.dalrador.announcement.updated. Through LocalBroadcastManager, only receivers registered
     * inside this app get it.
     */
    private void handleAnnouncementUpdated() {
        Intent intent = new Intent("com.dalrador.announcement.updated");
        intent.putExtra("data", Dalrador.mGson.toJson(mAnnouncement));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
