/*
 * A list row for a Checkin, showing the author's avatar and name, the place name and address, a
 * month-day-time stamp, and an optional content-options icon. Tapping the row opens the check-in
 * detail screen. Tapping the icon turns the check-in into JSON with the app's shared Gson and
 * shows a content-options dialog through the hosting AppCompatActivity's fragment manager. setData
 * fills every field and decides whether the icon appears.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.CheckinDetailActivity;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.content.Checkin;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.util.contentoptions.CheckinsContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

public class CheckinView extends RelativeLayout {
    private ContentOptionsCompoundIcon mContentOptions;
    private RoundedImageView mAvatar;
    private TextView mAuthorDisplayName;
    private TextView mLocationName;
    private TextView mLocationAddress;
    private TextView mTimeStamp;

    /**
     * Null until setData gets a non-null check-in. The options click checks for null, while the
     * row click passes the value on as it is.
     */
    private Checkin mCheckin;

    public CheckinView(Context context, AttributeSet attrs, Integer defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CheckinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CheckinView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.checkin_view, this);
        setBackground(getResources().getDrawable(R.drawable
                .list_view_white_row_background_selector));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses whatever check-in is bound at tap time.
                getContext().startActivity(CheckinDetailActivity.newIntent(getContext(),
                        mCheckin));
            }
        });

        mContentOptions = (ContentOptionsCompoundIcon) findViewById(R.id
                .checkin_content_options_image_view);
        mAvatar = (RoundedImageView) findViewById(R.id.avatar);
        mAuthorDisplayName = (TextView) findViewById(R.id.author_display_name);
        mLocationName = (TextView) findViewById(R.id.location_name);
        mLocationAddress = (TextView) findViewById(R.id.location_address);
        mTimeStamp = (TextView) findViewById(R.id.checkin_timestamp);

        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCheckin != null) {
                    HashMap<String, Object> args = new HashMap<>();
                    // The check-in travels to the dialog as a JSON string under the "content" key.
                    args.put("content", Dalrador.mGson.toJson(mCheckin));
                    AppCompatActivity appCompatActivity = ContextUtils.findAppCompatActivity(view
                            .getContext());
                    // When no AppCompatActivity is found for the view's context, the failure is
                    // reported through RavenUtils and no dialog is shown.
                    if (appCompatActivity != null) {
                        FragmentManager fm = appCompatActivity.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ContentOptionsDialogFragment dialogFragment = ContentOptionsDialogFragment
                                .newInstance(ContextContentTypes.checkin, args);
                        // "dialog" is the fragment tag the dialog is shown under.
                        dialogFragment.show(ft, "dialog");
                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open " +
                                "CheckinView content options dialog"), null);
                    }
                }
            }
        });
    }

    public void setData(Checkin checkin) {
        if (checkin != null) {
            mCheckin = checkin;

            // The icon appears only when at least one content option applies to this check-in;
            // otherwise GONE makes it take no space.
            if (CheckinsContentOptionsUtils.getContentOptions (checkin).size() > 0) {
                mContentOptions.setData(checkin);
                mContentOptions.setVisibility(VISIBLE);
            } else {
                mContentOptions.setVisibility(GONE);
            }

            // An empty string stands for "no avatar" whenever author, avatar or the small URL is
            // null.
            final String avatarUrl = (mCheckin.author != null && mCheckin.author.avatar !=
                    null && mCheckin.author.avatar.small != null) ? mCheckin.author.avatar.small :
                    "";

            // When a value is missing, its text view keeps whatever it showed before, such as the
            // layout default or a check-in bound earlier; the same holds for the name, place and
            // address below.
            if (mCheckin.timestamp != null) {
                mTimeStamp.setText(TimestampUtils.getMonthDayTimeString(getContext(),
                        mCheckin.timestamp));
            }

            // Glide loads at low priority and shows the default avatar while loading and on error.
            // With no URL, the avatar image is left unchanged.
            if (! avatarUrl.isEmpty()) {
                GlideApp.with(getContext()).load(avatarUrl).priority(Priority.LOW).placeholder(R
                        .drawable.default_avatar).error(R.drawable.default_avatar).into(mAvatar);
            }

            if (mCheckin.author != null && mCheckin.author.displayName != null) {
                mAuthorDisplayName.setText(mCheckin.author.displayName);
            }

            // Each link in location, google, place and data must be non-null before the name is
            // read; the address check below uses the same chain.
            if (mCheckin.location != null && mCheckin.location.google != null
                    && mCheckin.location.google.place != null
                    && mCheckin.location.google.place.data != null
                    && mCheckin.location.google.place.data.name != null) {
                mLocationName.setText(mCheckin.location.google.place.data.name);
            }

            if (mCheckin.location != null && mCheckin.location.google != null
                    && mCheckin.location.google.place != null
                    && mCheckin.location.google.place.data != null
                    && mCheckin.location.google.place.data.formattedAddress != null) {
                mLocationAddress.setText(mCheckin.location.google.place.data.formattedAddress);
            }
        }
    }
}
