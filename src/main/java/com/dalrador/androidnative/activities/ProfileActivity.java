/*
 * Shows a member's profile through the ProfileFragment declared in the layout. onCreate takes the
 * membership id from a membership JSON extra, an id extra, or the current user's membership, in
 * that order, and gives it to the fragment. It then calls the fragment's initialize 100ms later.
 * The activity also relays album changes to the fragment. In onActivityResult it chains the steps
 * of changing a photo: a picked photo is sent to ImageCropperActivity, and the cropped image is
 * passed to the fragment's avatar or cover upload.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.enums.StatActionTypes;
import com.dalrador.androidnative.enums.StatContentTypes;
import com.dalrador.androidnative.fragments.ProfileFragment;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.util.StatUtils;

import java.util.ArrayList;

/**
 * ProfileActivity class.
 * Contains details about a user.
 */
public class ProfileActivity extends BaseDalradorActivity {
    private final static String KEY_MEMBERSHIP = "membership";
    private final static String KEY_MEMBERSHIP_ID = "membership_id";

    private Membership mMembership;

    /**
     * Stays 0 when no extra is given and no current membership is available.
     */
    private int mMembershipId;

    private ProfileFragment mProfileFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    /**
     * @param membershipId The membership id.
     * @return The intent for this activity with the specified membership id.
     */
    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(KEY_MEMBERSHIP_ID, membershipId);
        return intent;
    }

    /**
     * @param membership The membership object.
     * @return The intent for this activity with the specified membership.
     */
    public static Intent newIntent(Context context, Membership membership) {
        Intent intent = new Intent(context, ProfileActivity.class);
        // The membership travels as a Gson JSON string and is parsed back in onCreate.
        intent.putExtra(KEY_MEMBERSHIP, Dalrador.mGson.toJson(membership));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        //region Initialize views/variables
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_profile_activity);
        setSupportActionBar(toolbar);

        // A full membership takes precedence over a bare id, and the current user is used only
        // when neither extra is present.
        if(getIntent().hasExtra(KEY_MEMBERSHIP)) {
            mMembership = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_MEMBERSHIP), Membership.class);
            mMembershipId = mMembership.id;
        } else if(getIntent().hasExtra(KEY_MEMBERSHIP_ID)) {
            mMembershipId = getIntent().getIntExtra(KEY_MEMBERSHIP_ID, -1);
        } else {
            // An intent from newIntent(Context) falls back to the signed-in membership; a null
            // membership or inner membership leaves the id at 0.
            DalradorMembership membership = Dalrador.getMembership();
            if(membership != null) {
                if(membership.membership != null) {
                    mMembership = membership.membership;
                    mMembershipId = mMembership.id;
                }
            }
        }

        mProfileFragment = (ProfileFragment) (getSupportFragmentManager().findFragmentById(R.id.profile_fragment));

        // Set before the delayed initialize call, so the fragment loads the chosen member.
        mProfileFragment.setMembershipId(mMembershipId);

        // Populate the fragment with data after 100ms
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mProfileFragment.initialize();
            }
        }, 100);
        //endregion

        StatUtils.trackStat(this, StatContentTypes.PROFILE, StatActionTypes.OPEN, mMembershipId, null);
    }

    /**
     * Ignored until the fragment reference has been assigned in onCreate.
     */
    public void handleAlbumDeleted(int albumId) {
        if(mProfileFragment != null) {
            mProfileFragment.handleAlbumDeleted(albumId);
        }
    }

    public void handleAlbumUpdated(Album album) {
        if(mProfileFragment != null) {
            mProfileFragment.handleAlbumUpdated(album);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //region onActivityResult
        if(resultCode == RESULT_OK) {
            RequestCodes requestCodeType = RequestCodes.fromInt(requestCode);
            if(requestCodeType == null) return;

            ArrayList<MediaAlbumContent> selectedMedia;
            switch(requestCodeType) {
                case SELECT_PROFILE_PHOTO_AND_CROP:
                    // The picker returns a list under "data"; only its first item is cropped.
                    selectedMedia = data.getParcelableArrayListExtra("data");

                    if(!selectedMedia.isEmpty()) {
                        // The profile photo is cropped with factor 1.0f; the cover photo below
                        // uses 2.5f. The crop request code tells the later result which upload to
                        // run.
                        startActivityForResult(ImageCropperActivity.newIntent(this, selectedMedia.get(0).getContentUri(), 1.0f),
                                RequestCodes.CROP_PROFILE_PHOTO.getCode());
                    }
                    break;
                case SELECT_COVER_PHOTO_AND_CROP:
                    selectedMedia = data.getParcelableArrayListExtra("data");
                    if(!selectedMedia.isEmpty()) {
                        startActivityForResult(ImageCropperActivity.newIntent(this, selectedMedia.get(0).getContentUri(), 2.5f),
                                RequestCodes.CROP_COVER_PHOTO.getCode());
                    }
                    break;
                case CROP_PROFILE_PHOTO:
                    // A missing cropped URI shows the crop error toast instead of uploading.
                    if(data.getParcelableExtra("data") != null) {
                        if(mProfileFragment != null)
                            mProfileFragment.uploadAvatar((Uri) data.getParcelableExtra("data"));
                    } else {
                        Toast.makeText(this, R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CROP_COVER_PHOTO:
                    if(data.getParcelableExtra("data") != null) {
                        if(mProfileFragment != null)
                            mProfileFragment.uploadCoverPhoto((Uri) data.getParcelableExtra("data"));
                    } else {
                        Toast.makeText(this, R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case EDIT_ACCOUNT_INFO:
                    if(mProfileFragment != null) {
                        // Without a break this case falls through to default, which only breaks.
                        mProfileFragment.onAccountInfoUpdated();
                    }
                default:
                    break;
            }
        }
        //endregion
    }
}
