/*
 * A vertical list row that shows one place's name and address, highlights itself with a check mark
 * when that place's clicked flag is set, and reports taps on the whole row to a registered
 * listener. initView inflates the layout and finds the child views once, so setData and the click
 * handler rely on a constructor having run it first. The row keeps no selection state of its own:
 * the highlight is redrawn from the data object's flag on every setData call.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.CheckinLocationSelectedListener;
import com.dalrador.androidnative.models.content.Location;

public class LocationSelectView extends LinearLayout {

    private TextView mLocationNameText;
    private TextView mLocationAddressText;
    private FrameLayout mParentContainer;
    private CheckinLocationSelectedListener mCheckinLocationSelectedListener;
    private Location.Google.Place.Data mData;
    private AppCompatImageView mCheckmark;

    public LocationSelectView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initAttrs(context, attrs);
    }

    public LocationSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public LocationSelectView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The attribute set is not read here; the two- and three-argument constructors reach initView
     * through this method, and the one-argument constructor calls initView directly.
     */
    private void initAttrs(@Nullable Context context, @Nullable AttributeSet attrs){
        initView(context);
    }

    private void initView(@Nullable Context context){
        inflate(context, R.layout.location_select_view, this);
        setOrientation(LinearLayout.VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.list_view_white_row_background_selector));
        // The listener field is read at tap time, so a listener set after construction still
        // receives clicks; a tap before any non-null setData passes null data to it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckinLocationSelectedListener != null){
                    mCheckinLocationSelectedListener.onItemClicked(mData);
                }
            }
        });
        // These lookups must follow inflate, because the children exist only after the layout is
        // attached to this view.
        mLocationNameText = findViewById(R.id.location_name_text);
        mLocationAddressText = findViewById(R.id.location_address_text);
        mParentContainer = findViewById(R.id.location_parent_container);
        mCheckmark = findViewById(R.id.location_check_image);
    }

    /**
     * A null argument changes nothing, so mData and the shown text keep their previous values. A
     * non-null argument rewrites the highlight, the name and the address, so no part of an earlier
     * place stays on a reused row.
     */
    public void setData(@Nullable Location.Google.Place.Data data){
        if(data != null) {
            mData = data;
            // Clicked places get the divider colour and a visible check mark. Any other place goes
            // back to white with the check mark removed.
            if (data.isClicked()) {
                mParentContainer.setBackgroundColor(getResources().getColor(R.color.divider_black));
                mCheckmark.setVisibility(View.VISIBLE);
            } else if (!data.isClicked()) {
                mParentContainer.setBackgroundColor(getResources().getColor(R.color.white));
                mCheckmark.setVisibility(View.GONE);
            }
            // A missing field hides its line rather than showing blank text. For example, a place
            // with an address but a null name shows only the address line.
            if (data.getName() != null) {
                mLocationNameText.setText(data.getName());
                mLocationNameText.setVisibility(View.VISIBLE);
            } else {
                mLocationNameText.setVisibility(View.GONE);
            }

            if (data.getAddress() != null) {
                mLocationAddressText.setText(data.getAddress());
                mLocationAddressText.setVisibility(View.VISIBLE);
            } else {
                mLocationAddressText.setVisibility(View.GONE);
            }
        }
    }

    public void setCheckinLocationSelectedListener(CheckinLocationSelectedListener listener){
        mCheckinLocationSelectedListener = listener;
    }

}
