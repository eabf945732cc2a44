/*
 * Builds the community profile screen: a header with avatar, cover photo and name above a four-tab
 * pager of posts, streams, albums and more. onCreate creates the tab fragments, and onCreateView
 * binds the views, reads the community from the current membership, and calls initViews to connect
 * the pager, tabs and page listener. Each tab loads its data only when first selected. Both the
 * delayed runnable in onCreateView and initialize start the first tab, and the isInitialized check
 * keeps it from loading twice. uploadCoverPhoto sends a picked image and shows the cover returned
 * by the server.
 */
package com.dalrador.androidnative.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.MediaGalleryActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.classes.MediaUpload;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.layout.RatioRelativeLayout;
import com.dalrador.androidnative.models.Community;
import com.dalrador.androidnative.models.CoverPhoto;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.ImageUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.NonSwipeableViewPager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Headers;

public class CommunityProfileFragment extends BaseDalradorFragment {

    /**
     * Used as the adapter count, the offscreen limit and the icon loop bound, so it must match
     * TAB_LAYOUT_ICONS and mFragments in length.
     */
    private static final int NUM_TABS = 4;
    private static final int INITIAL_TAB = 0;

    // Layout
    private CoordinatorLayout mCoordinatorLayout;

    private RatioRelativeLayout mCoverPhotoContainer;
    private ImageView mCoverPhotoView;
    private AppCompatImageView mCoverPhotoEditIcon;
    private RoundedImageView mAvatarImageView;
    private TextView mDisplayNameText;

    private NonSwipeableViewPager mViewPager;
    private CommunityProfileAdapter mAdapter;
    private TabLayout mTabLayout;
    /**
     * The order here is the tab order, matching both TAB_LAYOUT_ICONS and the adapter positions.
     */
    private ArrayList<BaseDalradorFragment> mFragments;

    /**
     * Taken from the current membership in onCreateView; it stays null when there is no
     * membership.
     */
    private Community mCommunity;

    /**
     * Kept as a field so initialize can call onPageSelected directly for the first tab.
     */
    private ViewPager.OnPageChangeListener mOnPageChangedListener;

    // Tab images
    private final int[] TAB_LAYOUT_ICONS = {
            R.drawable.ic_tab_activity_24dp,
            R.drawable.ic_streams_24dp,
            R.drawable.ic_tab_albums_24dp,
            R.drawable.ic_menu_24dp
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_community_profile, container, false);

        // Layout
        mCoordinatorLayout = view.findViewById(R.id.community_profile_fragment_coordinator_layout);

        mCoverPhotoContainer = view.findViewById(R.id.community_profile_cover_photo_container);
        mCoverPhotoView = view.findViewById(R.id.community_profile_cover_photo);
        mCoverPhotoEditIcon = view.findViewById(R.id.community_profile_edit_cover_photo_icon);
        mAvatarImageView = view.findViewById(R.id.community_profile_avatar);
        mDisplayNameText = view.findViewById(R.id.community_profile_display_name_text);

        // Cover photo
        mCoverPhotoEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if the fragment has no context; the result goes to the
                // hosting activity because it is the one that starts the picker.
                AppCompatActivity activity = (AppCompatActivity) Objects.requireNonNull(getContext());

                activity.startActivityForResult(
                        MediaGalleryActivity.newIntent(getContext(), true, false, 0),
                        RequestCodes.SELECT_COVER_PHOTO_AND_CROP.getCode()
                );
            }
        });

        // The edit icon is shown only when the app is acting as the community and the cover-photo
        // permission is granted; otherwise it takes no space.
        if (Dalrador.isUsingAsCommunity() && PermissionUtils.canEditCommunityCoverPhoto()) {
            mCoverPhotoEditIcon.setVisibility(View.VISIBLE);
        } else {
            mCoverPhotoEditIcon.setVisibility(View.GONE);
        }

        // Tabs and content
        mViewPager = view.findViewById(R.id.community_profile_view_pager);
        mTabLayout = view.findViewById(R.id.community_profile_tab_layout);

        if (Dalrador.getMembership() != null) {
            mCommunity = Dalrador.getMembership().community;
        }

        // Needs mViewPager and mTabLayout, which are assigned just above.
        initViews();

        // After 150 ms the first tab is initialized if nothing else has done it; mFragments must
        // already exist, which onCreate guarantees.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mFragments.get(0).isInitialized()) {
                    mFragments.get(0).initialize();
                }
            }
        }, 150);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Built in onCreate, which runs before onCreateView, so the adapter and the delayed
        // runnable can index the list.
        mFragments = new ArrayList<>();
        CommunityPostsFragment communityPostsFragment = CommunityPostsFragment.newInstance();
        mFragments.add(communityPostsFragment);
        StreamsFragment discoversFragment = StreamsFragment.newInstance(true);
        mFragments.add(discoversFragment);
        CommunityAlbumsFragment communityAlbumsFragment = CommunityAlbumsFragment.newInstance();
        mFragments.add(communityAlbumsFragment);
        MoreFragment moreFragment = MoreFragment.newInstance();
        mFragments.add(moreFragment);
    }

    @Override
    public void initialize() {
        // Layout stuff
        renderData();
        // Deferred until the pager has processed its queued work; mOnPageChangedListener is set in
        // initViews, so this must run after onCreateView.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Initialize the first tab once the pager has been laid out
                mOnPageChangedListener.onPageSelected(INITIAL_TAB);
            }
        });
    }

    private void initViews() {
        if (getActivity() != null) {
            // Without an activity the adapter stays null and the pager is given no adapter.
            mAdapter = new CommunityProfileAdapter(getActivity().getSupportFragmentManager());
        }

        mViewPager.setAdapter(mAdapter);
        // A limit of four keeps every tab's fragment alive, so switching tabs does not destroy
        // loaded data.
        mViewPager.setOffscreenPageLimit(NUM_TABS);
        mViewPager.setCurrentItem(INITIAL_TAB);
        // This creates one tab per adapter page, so icons can only be set afterwards; tab index i
        // takes TAB_LAYOUT_ICONS[i].
        mTabLayout.setupWithViewPager(mViewPager);

        // Set icons
        for (int i = 0; i < NUM_TABS; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);

            if (tab != null) {
                tab.setIcon(ResourcesCompat.getDrawable(getResources(), TAB_LAYOUT_ICONS[i], null));
            }
        }

        mOnPageChangedListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int pageSelected, float positionOffset, int positionOffsetPixels) {
            }

            // This method will be invoked when a new page becomes selected
            @Override
            public void onPageSelected(int pageSelected) {
                // Lazy loading: a tab's first selection calls initialize, and later selections do
                // nothing.
                if (!mFragments.get(pageSelected).isInitialized()) {
                    mFragments.get(pageSelected).initialize();
                }
            }

            // Called when the scroll state changes:
            // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        mViewPager.addOnPageChangeListener(mOnPageChangedListener);
    }

    private void renderData() {
        // The avatar is always requested, while the cover is loaded only when one exists, leaving
        // the layout's default otherwise.
        GlideApp.with(getContext())
                .load(Dalrador.getCommunityAvatar())
                .into(mAvatarImageView);

        if (Dalrador.getCommunityCoverPhoto() != null) {
            GlideApp.with(getContext())
                    .load(Dalrador.getCommunityCoverPhoto())
                    .into(mCoverPhotoView);
        }

        // Reads mCommunity, which was set from the membership in onCreateView.
        mDisplayNameText.setText(mCommunity.name);
    }

    public void uploadCoverPhoto(Uri uri) {
        HashMap<String, Object> body = new HashMap<>();

        try {
            // The image is decoded from the Uri, turned into bytes, and wrapped as a MediaUpload
            // under the "cover_photo" key of the request body.
            Bitmap bitmap = ImageUtils.decodeBitmap(getContext(), uri, 200);

            byte[] imageBytes = ImageUtils.getByteArray(bitmap);

            body.put("cover_photo", new MediaUpload(getContext(), imageBytes, uri));

            Request.post(getContext(), Endpoints.updateCommunityCoverphoto(), body, new CustomHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    Toast.makeText(CommunityProfileFragment.this.getContext(), R.string.cover_photo_updated, Toast.LENGTH_SHORT).show();

                    // The response is parsed as a CoverPhoto, and the view is reloaded only when
                    // it includes an image.
                    CoverPhoto coverPhoto = Dalrador.mGson.fromJson(response, CoverPhoto.class);

                    if (coverPhoto.image != null) {
                        GlideApp.with(getContext())
                                .load(coverPhoto.image.universal)
                                .into(mCoverPhotoView);
                    }
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String response) {
                    DLog.e("There was an error uploading the community cover photo.");
                    DLog.e(response);
                    // On failure the user sees a toast, and the error is reported with the raw
                    // server response attached as "server_error".
                    Toast.makeText(CommunityProfileFragment.this.getContext(), R.string.error_upload_cover_photo, Toast.LENGTH_SHORT).show();

                    HashMap<String, String> attachedInformation = new HashMap<>();
                    attachedInformation.put("server_error", response);

                    RavenUtils.reportError(new Exception("There was an error uploading the community cover photo"),
                            attachedInformation);
                }

                @Override
                protected void onFailureCompletion() {
                }
            });
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, only the stack trace is printed: no request is sent
            // and no toast appears.
            e.printStackTrace();
        }
    }

    @Override
    public int getTitle() {
        return R.string.community_profile_title;
    }

    public class CommunityProfileAdapter extends FragmentPagerAdapter {

        CommunityProfileAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the end of the list get an EmptyFragment; with four fragments and
            // NUM_TABS of 4, every position maps to the list.
            if (mFragments.size() > position) {
                return mFragments.get(position);
            } else {
                return new EmptyFragment();
            }
        }

        @Override
        public int getCount() {
            // The count is fixed rather than read from mFragments.size().
            return NUM_TABS;
        }
    }


}
