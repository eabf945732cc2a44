/*
 * Declares the contract between a post composer view and its presenter. The view exposes the
 * draft's title and body, the attachment choices (gallery media, drive item, location, roles), the
 * pin state, group and schedule data. It also provides callbacks for validation failures, the
 * loader, alerts and the results of create, edit and scheduled-post edit. The presenter is driven
 * by UI events (create, menu action, minimizing the tab layout, the scheduling icon) and can be
 * given an existing Post.
 */
package com.dalrador.androidnative.interfaces.contracts;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.classes.ScheduleData;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Location;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.ScheduledPost;
import com.dalrador.androidnative.views.postmodal.GallerySelectionView;

import java.util.ArrayList;

public interface PostModalContract {
    interface ViewInterface {
        /**
         * Nullable, so the presenter must handle a view that holds no Post.
         */
        @Nullable
        Post getPost();

        void setResultForPostCreateResponse(Post post);

        void setResultForPostEditResponse(Post post);

        String getPostTitle();

        String getPostBody();

        /**
         * The media count from the gallery view sits beside four yes/no checks, one for each
         * attachment kind.
         */
        int getSelectedGalleryViewMediaSize();

        boolean isGalleryItemSelected();

        boolean isDriveItemSelected();

        boolean isLocationItemSelected();

        boolean isRoleItemSelected();

        void onValidateNetworksSelectedCreateFailure();

        void openSchedulingWindow();

        void hideCurrentAttachmentViewLayout();

        GallerySelectionView getSelectedGalleryView();

        /**
         * There are three separate body-validation failure callbacks: one for create, one for
         * community posts and one for edit.
         */
        void onValidatePostBodyCreateFailure();

        void onValidateCommunityPostBodyFailure();

        void onValidatePostBodyEditFailure();

        void closeActivity();

        void setSelectedTabIndicatorToTransparent();

        void onValidatePostTitleFailure();

        void showLoader();

        void hideLoader();

        void showMediaNotAllowedAlert();

        void uploadMedia();

        /**
         * The view supplies both the community and the group create URLs, and the presenter picks
         * between them at call time.
         */
        String getCommunityPostCreateEndpoint();

        String getGroupPostCreateEndpoint();

        ArrayList<Integer> getSelectedRoleIds();

        void showCreateFailureToast();

        void showEditFailureToast();

        boolean isPinned();

        /**
         * The location object is nullable, while its place id is read separately as a String.
         */
        @Nullable
        Location.Google.Place.Data getSelectedLocation();

        String getSelectedLocationPlaceId();

        ArrayList<Integer> getAlbumContentIds();

        String getSelectedDriveId();

        @Nullable
        Group getGroup();

        void startScheduledPostActivity();

        /**
         * Both schedule accessors are nullable; setResultForScheduledPostEditResponse is the
         * scheduled counterpart of the create and edit result setters.
         */
        @Nullable
        ScheduleData getCommunityScheduleData();

        @Nullable
        ScheduledPost getScheduledPost();

        void setResultForScheduledPostEditResponse(ScheduledPost scheduledPost);
    }

    interface PresenterInterface extends BasePresenterInterface {
        void createPost();

        void onMenuItemActionClick();

        void setPost(Post a_post);

        void onTabLayoutMinimizeIconClick();

        void onSchedulingIconClick();
    }
}
