/*
 * Presents the pre-broadcast panel. It inflates its layout into itself, shows a display name and
 * an optional stream target label, and holds an editable title. Taps on the camera toggle, the
 * options area and the go-live button are forwarded to a callbacks object. All three constructors
 * run the same setup, so the child view references are ready as soon as the object exists. Callers
 * push state in through setDisplayName, setTitle and updateStreamTargetViews, and read the trimmed
 * title back with getTitle; taps do nothing until setListener has supplied a listener.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.StreamBroadcastDescriptionOverlayCallbacks;
import com.dalrador.androidnative.layout.NoEnterAutoCompleteTextView;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.util.StreamTargetUtils;

public class StreamBroadcastDescriptionOverlay extends FrameLayout {
    private TextView mDescriptionDisplayName;
    private TextView mDescriptionStreamTarget;
    private NoEnterAutoCompleteTextView mTitleField;
    private RelativeLayout mGoLiveLayout;
    /**
     * Receives the button taps and stays null until setListener is called; each click handler
     * checks for null, so taps made before then are dropped.
     */
    private StreamBroadcastDescriptionOverlayCallbacks mListener;

    public StreamBroadcastDescriptionOverlay(@NonNull Context context)
    {
        super(context);
        initView(context);
    }

    public StreamBroadcastDescriptionOverlay(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initView(context);
    }

    public StreamBroadcastDescriptionOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context)
    {
        // Attaches the inflated layout to this view, so the findViewById calls below search inside
        // it.
        inflate(context, R.layout.broadcast_description_overlay, this);

        mGoLiveLayout = findViewById(R.id.broadcast_description_layout);
        mDescriptionDisplayName = findViewById(R.id.broadcast_description_display_name);
        mDescriptionStreamTarget = findViewById(R.id.broadcast_description_stream_target);
        mTitleField = findViewById(R.id.broadcast_description_field);

        RelativeLayout goLiveButton = findViewById(R.id.broadcast_go_live_button);
        RelativeLayout toggleCamera = findViewById(R.id.broadcast_description_toggle_camera_layout);
        LinearLayout options = findViewById(R.id.broadcast_description_options_layout);

        toggleCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                {
                    mListener.toggleCamera();
                }
            }
        });

        options.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.launchStreamOptionsActivity();
                }
            }
        });

        // The go-live button reports through updateDefaultSettings; there is no separate go-live
        // callback.
        goLiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                {
                    mListener.updateDefaultSettings();
                }
            }
        });
    }

    public void setDisplayName(String displayName)
    {
        mDescriptionDisplayName.setText(displayName);
    }

    /**
     * Pads the layout found by broadcast_description_layout, not the broadcast_go_live_button view
     * inside it.
     */
    public void setButtonPadding(int left, int top, int right, int bottom)
    {
        mGoLiveLayout.setPadding(left, top, right, bottom);
    }

    public void setListener(StreamBroadcastDescriptionOverlayCallbacks listener)
    {
        mListener = listener;
    }

    public String getTitle()
    {
        // Leading and trailing whitespace is removed, so a title of only spaces comes back as an
        // empty string.
        return mTitleField.getText().toString().trim();
    }

    public void setTitle(String title)
    {
        mTitleField.setText(title);
    }

    public void updateStreamTargetViews(StreamTargetUtils streamTargetUtils)
    {
        mDescriptionDisplayName.setText(streamTargetUtils.getDisplayName());

        // Target values 1 and 2 hide the target label. Any other value shows it, filled from the
        // group's name when a group is set and otherwise from the current membership's community
        // name.
        if(streamTargetUtils.getStreamTarget() == 1 || streamTargetUtils.getStreamTarget() == 2){
            mDescriptionStreamTarget.setVisibility(View.GONE);
        }else{
            if (streamTargetUtils.getGroup() != null){
                mDescriptionStreamTarget.setText(streamTargetUtils.getGroup().displayName);
            }else{
                DalradorMembership membership = Dalrador.getMembership();

                // With no membership the label keeps its previous text, but it is still made
                // visible below.
                if (membership != null){
                    mDescriptionStreamTarget.setText(membership.getCommunityDisplayName());
                }
            }

            mDescriptionStreamTarget.setVisibility(View.VISIBLE);
        }
    }
}
