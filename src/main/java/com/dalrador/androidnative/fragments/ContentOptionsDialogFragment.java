package com.dalrador.androidnative.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.ContentOptionsView;
import com.dalrador.androidnative.views.MaxHeightScrollView;
import com.dalrador.androidnative.views.contentoptions.AlbumContentCommentContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.AlbumContentContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.AlbumContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.AnnouncementContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.BillingCardContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.CheckinsContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.CommunityPostContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.DiscussionsContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.DriveContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.EventContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.ForumsContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.GroupContentOptionsDialogFragment;
import com.dalrador.androidnative.views.contentoptions.HashtagsContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.MessageContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.MessageThreadContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.PostCommentContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.PostContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.PostModalMediaSelectContentOptions;
import com.dalrador.androidnative.views.contentoptions.ProfileAvatarContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.ProfileEditContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.RepliesContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.ScheduledPostContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.StoreItemContentOptions;
import com.dalrador.androidnative.views.contentoptions.StreamContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.StreamMarkerContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.UploadFileContentOptionsView;

import java.util.HashMap;

/**
 * Bottom sheet listing the actions available on one piece of content. The context content type
 * picks the options view (from views.contentoptions) that builds the rows; the params, usually the
 * content as JSON under "content", are handed to that view as they are. The option views dismiss
 * this fragment themselves once an action is chosen.
 */
public class ContentOptionsDialogFragment extends BottomSheetDialogFragment {

    /**
     * These are the argument keys that onCreate reads the type and params back under.
     */
    private static final String ARG_CONTEXT_CONTENT_TYPE = "context_content_type";
    private static final String ARG_PARAMS = "params";

    /**
     * The sheet never grows past this share of the screen height; longer lists scroll inside it.
     */
    private static final float MAX_HEIGHT_SCREEN_RATIO = 0.75f;

    /**
     * Null when the fragment has no arguments. createContentOptionsView then returns null and the
     * sheet closes.
     */
    @Nullable
    private ContextContentTypes mContextContentType;
    @Nullable
    private HashMap<String, Object> mParams;

    /**
     * The params go into the fragment arguments, so the sheet is rebuilt from them after the
     * activity is recreated. Their values must therefore be serializable, which the JSON strings
     * the callers pass are.
     *
     * @param contextContentType the screen context, which decides the options view shown
     * @param params             the values the options view reads, or null when it needs none
     */
    public static ContentOptionsDialogFragment newInstance(ContextContentTypes contextContentType,
                                                           @Nullable HashMap<String, Object> params) {
        ContentOptionsDialogFragment fragment = new ContentOptionsDialogFragment();

        Bundle args = new Bundle();
        // An enum is Serializable, so the type is kept in the arguments as it is.
        args.putSerializable(ARG_CONTEXT_CONTENT_TYPE, contextContentType);
        // Null params are left out, so mParams reads back as null and the options view is built
        // with null.
        if (params != null) {
            args.putSerializable(ARG_PARAMS, params);
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework recreates the fragment through this constructor, so all state must come from
     * the arguments.
     */
    public ContentOptionsDialogFragment() {}

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mContextContentType = (ContextContentTypes) getArguments().getSerializable(ARG_CONTEXT_CONTENT_TYPE);
            // getSerializable gives null for an absent key. The cast is unchecked, so a map of
            // another shape would only fail when a value is read.
            mParams = (HashMap<String, Object>) getArguments().getSerializable(ARG_PARAMS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_options, container, false);

        MaxHeightScrollView scrollView = (MaxHeightScrollView) rootView.findViewById(R.id.content_options_scroll_view);
        // For example, a 1920 px tall display gives a cap of 1440 px; the cast drops any fraction.
        scrollView.setMaxHeight((int) (getResources().getDisplayMetrics().heightPixels * MAX_HEIGHT_SCREEN_RATIO));

        LinearLayout optionsContainer = (LinearLayout) rootView.findViewById(R.id.content_options_container);

        ContentOptionsView optionsView = createContentOptionsView();
        if (optionsView != null) {
            optionsContainer.addView(optionsView);
        } else {
            // A type with no options view has nothing to offer, so the empty sheet is closed
            // straight away instead of being left open.
            RavenUtils.reportWarning(new Exception("No content options view for context content type " + mContextContentType), null);
            // Allowing state loss keeps this from throwing when the activity's state has already
            // been saved.
            dismissAllowingStateLoss();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Open the sheet fully; it is capped by the scroll view's max height, so a long list is
        // scrolled rather than cut off at the collapsed peek height.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // design_bottom_sheet is the frame the support BottomSheetDialog puts the content in.
            // It is looked up in onStart, when the dialog's views exist. If it is not found, the
            // sheet keeps its default state.
            View bottomSheet = dialog.findViewById(android.support.design.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Maps the context content type to its options view. Every view is built with this fragment,
     * so its context is the hosting activity, and with the params as given.
     *
     * @return the options view, or null for the types that have none (web, poll)
     */
    @Nullable
    private ContentOptionsView createContentOptionsView() {
        // This check must stay above the switch, because switching on a null enum throws a
        // NullPointerException.
        if (mContextContentType == null) {
            return null;
        }

        switch (mContextContentType) {
            case hashtag:
                // Every view gets the same map, which may be null; each view decides which keys it
                // reads.
                return new HashtagsContentOptionsView(this, mParams);
            case reply:
                return new RepliesContentOptionsView(this, mParams);
            case discussion:
                return new DiscussionsContentOptionsView(this, mParams);
            case post:
                return new PostContentOptionsView(this, mParams);
            case post_comment:
                return new PostCommentContentOptionsView(this, mParams);
            case album_content_comment:
                return new AlbumContentCommentContentOptionsView(this, mParams);
            case scheduled_post:
                return new ScheduledPostContentOptionsView(this, mParams);
            case stream:
                return new StreamContentOptionsView(this, mParams);
            case checkin:
                return new CheckinsContentOptionsView(this, mParams);
            case file:
                return new DriveContentOptionsView(this, mParams);
            case event:
                return new EventContentOptionsView(this, mParams);
            case forum:
                return new ForumsContentOptionsView(this, mParams);
            case listing:
                return new StoreItemContentOptions(this, mParams);
            case album:
                return new AlbumContentOptionsView(this, mParams);
            case album_content:
                return new AlbumContentContentOptionsView(this, mParams);
            case billing_card:
                return new BillingCardContentOptionsView(this, mParams);
            case profile_avatar:
                return new ProfileAvatarContentOptionsView(this, mParams);
            case profile_edit:
                return new ProfileEditContentOptionsView(this, mParams);
            case message:
                return new MessageContentOptionsView(this, mParams);
            case message_thread:
                return new MessageThreadContentOptionsView(this, mParams);
            case announcement:
                return new AnnouncementContentOptionsView(this, mParams);
            case post_modal_media_select:
                return new PostModalMediaSelectContentOptions(this, mParams);
            case upload_file_fab:
                return new UploadFileContentOptionsView(this, mParams);
            case group_edit:
                return new GroupContentOptionsDialogFragment(this, mParams);
            case stream_marker:
                return new StreamMarkerContentOptionsView(this, mParams);
            case community_post:
                return new CommunityPostContentOptionsView(this, mParams);
            // web and poll share the default branch, so any type without a case, including one
            // added to the enum later, takes the empty-sheet path in onCreateView.
            case web:
            case poll:
            default:
                return null;
        }
    }
}
