/*
 * A two-state location panel for the post modal: a prompt that, when tapped inside
 * PostModalActivity, asks that activity to check location permissions, and a card that shows a
 * chosen place with a remove action. setSelectedLocation stores the place, fills the card and
 * switches to it. The remove action clears the stored place and switches back. One of the two
 * child views is visible at a time, and getSelectedLocation returns what was last stored, which is
 * null before any selection or after removal. Returning to the prompt also tells the data-changed
 * listener, if one is set, that all data was removed.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.interfaces.PostModalSelectedDataChangedListener;
import com.dalrador.androidnative.models.content.Location;

public class LocationSelectionView extends FrameLayout {

    private FrameLayout mSelectLocationView;
    private TextView mSelectedLocationNameText;
    private TextView mSelectedLocationAddressText;
    private TextView mSelectedLocationRemoveText;
    private Location.Google.Place.Data mSelectedLocation;
    private LinearLayout mSelectedLocationView;
    private PostModalSelectedDataChangedListener mListener;

    public LocationSelectionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LocationSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LocationSelectionView(@NonNull Context context, @Nullable AttributeSet attrs,
                                 @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.post_modal_location_selection_view, this);
        mSelectLocationView = findViewById(R.id.post_modal_location_selection_select_view);
        mSelectLocationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt acts only when this view's context is a PostModalActivity; in any
                // other context the tap does nothing.
                if(getContext() instanceof PostModalActivity){
                    ((PostModalActivity) getContext()).checkPermissionsForLocation();
                }
            }
        });
        mSelectedLocationView = findViewById(R.id.post_modal_location_selection_selected_view);
        mSelectedLocationNameText = findViewById(R.id.post_modal_location_selection_name_text);
        mSelectedLocationAddressText = findViewById(R.id.post_modal_location_selection_address_text);
        mSelectedLocationRemoveText = findViewById(R.id.post_modal_location_selection_remove_text);
        mSelectedLocationRemoveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared before showLocationSelector runs, so a listener reacting to
                // allDataRemoved sees getSelectedLocation return null.
                mSelectedLocation = null;
                showLocationSelector();
            }
        });
        // The view starts in the prompt state. No listener can be set during construction, so this
        // first call notifies no one.
        showLocationSelector();
    }

    public Location.Google.Place.Data getSelectedLocation(){ return mSelectedLocation; }

    /**
     * The argument must be non-null, because getName is called on it without a check. The name
     * goes into the post_location_header format string, and a null name or address hides that
     * line. This path does not notify mListener.
     */
    public void setSelectedLocation(Location.Google.Place.Data selectedLocation){
        mSelectedLocation = selectedLocation;
        if(selectedLocation.getName() != null) {
            mSelectedLocationNameText.setText(String.format(getResources().getString(R.string.post_location_header), selectedLocation.getName()));
            mSelectedLocationNameText.setVisibility(VISIBLE);
        }else {
            mSelectedLocationNameText.setVisibility(GONE);
        }
        if(selectedLocation.getAddress() != null) {
            mSelectedLocationAddressText.setText(selectedLocation.getAddress());
            mSelectedLocationAddressText.setVisibility(VISIBLE);
        }else {
            mSelectedLocationAddressText.setVisibility(GONE);
        }
        showSelectedLocationView();
    }

    public void setDataChangedListener(PostModalSelectedDataChangedListener listener){
        mListener = listener;
    }

    private void showSelectedLocationView(){
        mSelectLocationView.setVisibility(GONE);
        mSelectedLocationView.setVisibility(VISIBLE);
    }

    /**
     * allDataRemoved fires on every call while a listener is set, even if no place had been
     * selected.
     */
    private void showLocationSelector(){
        mSelectLocationView.setVisibility(VISIBLE);
        mSelectedLocationView.setVisibility(GONE);
        if(mListener != null)
            mListener.allDataRemoved();
    }
}
