/*
 * Runs a server-driven, multi-step walkthrough in a pager, one page per module, and finishes with
 * RESULT_OK when the walkthrough ends, fails or is dismissed. The walkthrough is first fetched to
 * learn its total step count, which fills two parallel lists of the same length: mDataset holds
 * one placeholder module per step and mWalkthroughViews holds one frame per step. Each continue or
 * skip POST returns the updated walkthrough, whose current module replaces the placeholder at its
 * orderIndex and gets a type-specific view added into that frame. The header and footer are then
 * rebuilt from the selected page's module type. The avatar flow for the intro step (permissions,
 * gallery, cropper, upload) and device contact selection for invites come back through activity
 * results.
 */
package com.dalrador.androidnative.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.classes.MediaUpload;
import com.dalrador.androidnative.enums.WalkthroughModuleTypes;
import com.dalrador.androidnative.interfaces.WalkthroughInterestsListener;
import com.dalrador.androidnative.interfaces.WalkthroughInvitesSendListener;
import com.dalrador.androidnative.models.responses.AvatarResponse;
import com.dalrador.androidnative.models.walkthroughs.Walkthrough;
import com.dalrador.androidnative.models.walkthroughs.WalkthroughModule;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.ImageUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.NonSwipeableViewPager;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.WalkthroughView;
import com.dalrador.androidnative.views.walkthroughs.WalkthroughCompletionView;
import com.dalrador.androidnative.views.walkthroughs.WalkthroughInterestsView;
import com.dalrador.androidnative.views.walkthroughs.WalkthroughIntroView;
import com.dalrador.androidnative.views.walkthroughs.WalkthroughInvitesView;
import com.dalrador.androidnative.views.walkthroughs.WalkthroughSuggestedContentView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.Headers;

/**
 * Progress lives on the server: the activity only keeps the index of the step the server last
 * reported, and moves between pages with setCurrentItem after each successful response.
 */
public class WalkthroughActivity extends BaseDalradorActivity {

    /**
     * {@link WalkthroughActivity} Intent and Arguments
     */
    public static final String KEY_WALKTHROUGH_ID = "walkthrough_id";

    /**
     * Determines what to do with the file once complete.
     */
    public static final int REQUEST_CODE_SELECT_AND_CROP_AVATAR = 0;
    /**
     * Request codes are sent with startActivityForResult and matched in onActivityResult. Code 0
     * is also what openGalleryForResult is given, so a gallery pick is routed into the crop step.
     */
    public static final int REQUEST_CODE_CROP_AVATAR = 1;
    /**
     * Matched in onActivityResult to pass contacts picked on the device to the invites view of the
     * current step.
     */
    public static final int REQUEST_CODE_INVITES_SELECT_DEVICE_CONTACTS = 3;

    /**
     * Permissions
     */
    private static final int REQUEST_PERMISSION_STORAGE = 0;

    /**
     * Reads the same mDataset list this activity fills, so it must be notified after every add or
     * set on that list.
     */
    private WalkthroughPagerAdapter mAdapter;

    /**
     * Pages change only through setCurrentItem calls made in this class after server responses.
     */
    private NonSwipeableViewPager mViewPager;
    /**
     * Their text colour shows enabled or disabled state; the actual guard against repeat taps is
     * mRequestInFlight.
     */
    private TextView mSkipTextView, mContinueTextView;

    /**
     * Button container container.
     */
    private LinearLayout mNavigationContainer;

    /**
     * Loader
     */
    private OverlayLoader mOverlayLoader;

    /**
     * Header
     */
    private LinearLayout mHeaderContainerView, mHeaderInnerContainerView;
    /**
     * Filled from the name and description of the selected module for the suggested content,
     * invites and interests types.
     */
    private TextView mHeaderTitleText, mHeaderDescriptionText;

    /**
     * Walkthrough Data
     */
    private int mWalkthroughId, mCurrentStep = 0;
    /**
     * Index i is the frame for step i. Each one is created empty in getWalkthrough, and
     * addModuleForType adds the module view into it, which later code reads back as child 0.
     */
    private ArrayList<FrameLayout> mWalkthroughViews;
    /**
     * Shared with the adapter, so its size is the page count. It starts as empty placeholder
     * modules, and each is replaced by real server data only once that step becomes current.
     */
    private ArrayList<WalkthroughModule> mDataset;
    /**
     * Replaced by each successful response; the completion view reads from it.
     */
    private Walkthrough mWalkthrough;

    /**
     * Determine if a request is in flight.
     */
    private boolean mRequestInFlight = false;

    /**
     * The number of invites currently entered by the user.
     */
    private int mInvitesCount = 0;

    /**
     * Builds the only kind of launch intent onCreate accepts, because it throws if the walkthrough
     * ID extra is missing.
     */
    public static Intent newIntent(Context context, int walkthroughId) {
        Intent intent = new Intent(context, WalkthroughActivity.class);
        intent.putExtra(KEY_WALKTHROUGH_ID, walkthroughId);
        return intent;
    }

    /**
     * Reads the required walkthrough ID, sets up views and the adapter over the still-empty lists,
     * then starts the fetch that fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        /**
         * Ensure the walkthrough ID is passed to this Activity.
         */
        if (!getIntent().hasExtra(KEY_WALKTHROUGH_ID)) {
            // Fails fast, since every endpoint call in this class is keyed by the walkthrough ID.
            throw new RuntimeException("Walkthrough ID is required to start this Activity.");
        } else {
            // The -1 default only comes back if the extra exists but is not an int.
            mWalkthroughId = getIntent().getIntExtra(KEY_WALKTHROUGH_ID, -1);
        }

        /**
         * Initialize Variables
         */
        mWalkthroughViews = new ArrayList<>();
        // Both lists must exist before initViews, because the adapter is given mDataset by
        // reference.
        mDataset = new ArrayList<>();

        initViews();
        // Runs after initViews because its callback uses the adapter, pager and loader.
        getWalkthrough();
    }

    /**
     * Initialize all of the views in this Activity.
     */
    private void initViews() {
        // Looks up every view and wires the adapter, the page indicator and the listeners. No step
        // data exists yet, so the pager starts with zero pages.
        mViewPager = (NonSwipeableViewPager) findViewById(R.id.walkthrough_view_pager);
        mSkipTextView = (TextView) findViewById(R.id.walkthrough_skip_text_view);
        mContinueTextView = (TextView) findViewById(R.id.walkthrough_continue_text_view);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.walkthrough_overlay_loader);
        mNavigationContainer = (LinearLayout) findViewById(R.id.walkthrough_skip_continue_bar);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.walkthrough_pager_indicator);

        /**
         * Header
         */
        mHeaderContainerView = (LinearLayout) findViewById(R.id.walkthrough_header_container);
        mHeaderTitleText = (TextView) findViewById(R.id.walkthrough_header_title_text_view);
        mHeaderDescriptionText = (TextView) findViewById(R.id.walkthrough_header_description_text_view);
        mHeaderInnerContainerView = (LinearLayout) findViewById(R.id.walkthrough_header_inner_container);
        ImageView headerCloseIcon = (ImageView) findViewById(R.id.walkthrough_header_close_icon);
        // Tints the close icon with the same colour used for disabled buttons.
        headerCloseIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.SRC_IN);

        /**
         * Setup the Pager Adapter
         */
        mAdapter = new WalkthroughPagerAdapter(mDataset);
        mViewPager.setAdapter(mAdapter);
        indicator.setViewPager(mViewPager);
        // Lets the indicator dots redraw whenever the page count changes after a
        // notifyDataSetChanged call.
        mAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        /**
         * OnClickListener: Continue, Skip and Close
         */
        mContinueTextView.setOnClickListener(new View.OnClickListener() {
            // Default continue handler. updateFooterOptions replaces it once a page is selected or
            // a response arrives.
            @Override
            public void onClick(View view) {
                // mRequestInFlight blocks a second continue or skip tap until handleOnSuccess,
                // handleOnFailureCompletion or a view listener's onFailure clears it.
                if (!mRequestInFlight) {
                    mRequestInFlight = true;
                    disableActionButtons();
                    continueWalkthrough();
                }
            }
        });
        // Skip keeps this listener for the life of the activity; only continue is reassigned by
        // updateFooterOptions.
        mSkipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mRequestInFlight) {
                    mRequestInFlight = true;
                    disableActionButtons();
                    skipWalkthroughStep();
                }
            }
        });
        // Opens the dialog for leaving the walkthrough; mRequestInFlight does not guard it.
        headerCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCloseWalkthroughDialog();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the header and footer in step with the page, since every module type needs its
            // own header layout and continue behaviour.
            @Override
            public void onPageSelected(int position) {
                updateHeaderTitle();
                updateFooterOptions();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Complete this section of the Walkthrough and open the next one.
     */
    private void continueWalkthrough() {
        // Posts completion of the current step. The server's reply names the next module, which
        // handleOnSuccess then shows.
        mOverlayLoader.show();
        // Uses the id of the module at mCurrentStep, so mCurrentStep must point at a slot already
        // replaced with server data, not at an empty placeholder.
        Request.post(this, Endpoints.getNextWalkthroughStep(mWalkthroughId, mDataset.get(mCurrentStep).id), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                handleOnSuccess(responseString);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                handleOnFailure(responseString);
            }

            @Override
            protected void onFailureCompletion() {
                handleOnFailureCompletion();
            }
        });
    }

    /**
     * Skip this section of the walkthrough.
     */
    private void skipWalkthroughStep() {
        // Same flow as continueWalkthrough, except it hits the skip endpoint and sends the
        // is_skipped flag.
        mOverlayLoader.show();

        Map<String, Object> params = new HashMap<>();
        // Sent as a form-style "on" value, the way an HTML checkbox submits when checked.
        params.put("is_skipped", "on");

        // Success and failure go to the same handlers as continue, so what follows a skip is
        // whatever module the server returns.
        Request.post(this, Endpoints.skipWalkthroughStep(mWalkthroughId, mDataset.get(mCurrentStep).id), params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                handleOnSuccess(responseString);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                handleOnFailure(responseString);
            }

            @Override
            protected void onFailureCompletion() {
                handleOnFailureCompletion();
            }
        });
    }

    /**
     * Called when continuing or skipping the walkthrough is successful.
     */
    private void handleOnSuccess(String response) {

        // Parses the updated walkthrough. If there is no current module, nothing moves, but the
        // buttons are still re-enabled below.
        mWalkthrough = Dalrador.mGson.fromJson(response, Walkthrough.class);

        if (mWalkthrough.currentModule != null) {
            // orderIndex must be below the total from the first fetch; mDataset.set throws for any
            // index outside the placeholders created then.
            mCurrentStep = mWalkthrough.currentModule.orderIndex;
            // Replaces the placeholder (or the earlier copy) with the server's module, so header
            // and footer code read real name, description and type.
            mDataset.set(mCurrentStep, mWalkthrough.currentModule);
            mAdapter.notifyDataSetChanged();

            // Adds a new view into the step's frame. If the same step comes back again, a second
            // view is added beside the first, and later casts still read child 0.
            addModuleForType(mWalkthrough.currentModule, mCurrentStep);

            // Does nothing to the page when the server returns the step that is already showing.
            mViewPager.setCurrentItem(mCurrentStep, true);
        }

        /**
         * Enable the buttons again, mark as no longer in flight.
         */
        enableActionButtons();
        // The in-flight flag is cleared only after the buttons are re-enabled, so a tap during
        // this handler is still ignored.
        mRequestInFlight = false;


        // Called directly as well, because onPageSelected does not fire when the returned step
        // equals the current page. Running after enableActionButtons lets the invites footer grey
        // out continue again.
        updateHeaderTitle();
        updateFooterOptions();

        // Keeps the loader up for 100 ms more so the page change is covered while it settles.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOverlayLoader.hide();
            }
        }, 100);
    }

    /**
     * Report a failed continue or skip request.
     */
    private void handleOnFailure(String response) {
        // Only reports the error to monitoring; resetting state and leaving happen in
        // handleOnFailureCompletion.
        HashMap<String, String> extra = new HashMap<>();
        extra.put("server_error", response);

        RavenUtils.reportError(new Exception("An error occurred attempting to continue the walkthrough."), extra);
    }

    /**
     * Reset the request state and leave the Walkthrough after a failed request.
     */
    private void handleOnFailureCompletion() {
        // Clears the in-flight state, then finishes with RESULT_OK, so a failed step ends the
        // walkthrough instead of leaving the user stuck.
        mRequestInFlight = false;
        enableActionButtons();
        mOverlayLoader.hide();

        launchNextActivity();
    }

    /**
     * Get the Walkthrough object.
     */
    private void getWalkthrough() {
        // First fetch: sizes both lists from total, then shows the server's current module if one
        // is given.
        mOverlayLoader.show();

        Request.get(this, Endpoints.getWalkthrough(mWalkthroughId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // With a total of 4 and a current module at orderIndex 2, the loop below creates 4
                // empty frames and 4 placeholders, slot 2 is replaced, and the pager jumps to page
                // 2.
                mWalkthrough = Dalrador.mGson.fromJson(responseString, Walkthrough.class);
                int total = mWalkthrough.total;

                // Views are added before modules, so by the time getCount (based on mDataset)
                // grows, each page index already has a frame. A total of 0 gives an empty pager.
                for (int i = 0; i < total; i++) {
                    mWalkthroughViews.add(new WalkthroughView(WalkthroughActivity.this));
                    mDataset.add(new WalkthroughModule());
                    // Notified once per added step, so the adapter and indicator see the count
                    // grow one at a time.
                    mAdapter.notifyDataSetChanged();
                }

                if (mWalkthrough.currentModule != null) {
                    mCurrentStep = mWalkthrough.currentModule.orderIndex;
                    // Uses orderIndex directly and has the same bound rule as handleOnSuccess: it
                    // must be below total.
                    mDataset.set(mWalkthrough.currentModule.orderIndex, mWalkthrough.currentModule);

                    addModuleForType(mWalkthrough.currentModule, mWalkthrough.currentModule.orderIndex);
                    mAdapter.notifyDataSetChanged();

                    // With no current module the pager stays on page 0, and every slot remains a
                    // placeholder.
                    mViewPager.setCurrentItem(mWalkthrough.currentModule.orderIndex, true);
                }

                // Runs even without a current module; the placeholder at page 0 then decides the
                // header and footer.
                updateHeaderTitle();
                updateFooterOptions();

                // The loader is hidden only on success; on failure the activity is finished
                // instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mOverlayLoader.hide();
                    }
                }, 100);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // Logged locally and reported to monitoring with the server's body attached.
                DLog.e(responseString);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", responseString);

                RavenUtils.reportError(new Exception("There was an error getting the Walkthrough"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                // A walkthrough that cannot be loaded is closed with RESULT_OK, just like a failed
                // step.
                launchNextActivity();
            }
        });
    }

    /**
     * Finish this Activity with a successful result.
     */
    public void launchNextActivity() {
        // Every exit path in this class ends here, so the caller always gets RESULT_OK: finishing,
        // failing, skipping or closing alike.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Grey out the action buttons while a request is in flight.
     */
    private void disableActionButtons() {
        // Only the colour changes; the listeners stay attached and mRequestInFlight is what blocks
        // the taps.
        mSkipTextView.setTextColor(getResources().getColor(R.color.disabled_black));
        mContinueTextView.setTextColor(getResources().getColor(R.color.disabled_black));
    }

    /**
     * Enable the action buttons again once the request has completed.
     */
    private void enableActionButtons() {
        // Also used from the invites and interests failure listeners, so the user can retry the
        // step.
        mSkipTextView.setTextColor(getResources().getColor(R.color.primary_black));
        mContinueTextView.setTextColor(getResources().getColor(R.color.primary_black));
    }

    /**
     * Display a Dialog giving the user the option to close or skip the Walkthrough.
     */
    private void showCloseWalkthroughDialog() {
        // Inflated with a null parent because it becomes the content of the dialog; the lint
        // warning for that is suppressed.
        @SuppressLint("InflateParams")
        FrameLayout alertView = (FrameLayout) getLayoutInflater().inflate(R.layout.walkthrough_never_show_again_view, null);

        // Final so the positive button's listener can read its state when tapped.
        final CheckBox checkbox = (CheckBox) alertView.findViewById(R.id.walkthrough_never_show_again_checkbox);

        // OK either skips the whole walkthrough on the server or just leaves it, depending on the
        // checkbox. Cancel only closes the dialog.
        new AlertDialog.Builder(WalkthroughActivity.this)
                .setTitle(R.string.walkthrough_dismiss_dialog_title)
                .setMessage(R.string.walkthrough_dismiss_dialog_message)
                .setView(alertView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (checkbox.isChecked()) {
                            // Marks the entire walkthrough as skipped on the server, then finishes
                            // once the request completes.
                            skipWalkthrough();
                        } else {
                            // Leaves without telling the server, so progress stays where the last
                            // step put it.
                            launchNextActivity();
                        }

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Skip the Walkthrough.
     */
    private void skipWalkthrough() {
        // The loader stays shown until the activity finishes; it is not hidden on either path.
        mOverlayLoader.show();

        // Targets the whole walkthrough, not a step, so no module id is needed.
        Request.post(this, Endpoints.skipWalkthrough(mWalkthroughId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Finishes only once the server confirms, so the flag is saved before the screen
                // closes.
                launchNextActivity();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", responseString);

                RavenUtils.reportError(new Exception("An error occurred attempting to skip the walkthrough."), extra);
            }

            @Override
            protected void onFailureCompletion() {
                // Also finishes on failure, after the error has been reported.
                launchNextActivity();
            }
        });
    }

    /**
     * Setup each View according to its type.
     */
    private void addModuleForType(WalkthroughModule module, int position) {

        // Module views are built only for modules with a type that fromString recognises; any
        // other module leaves its frame empty.
        if (module.moduleType != null) {
            // The server's type string picks the view. Several types share one suggested content
            // view that reads its data from the module.
            WalkthroughModuleTypes type = WalkthroughModuleTypes.fromString(module.moduleType);

            if (type != null) {
                switch (type) {
                    case INTRO:
                        // The intro view is built without module data; after an avatar upload,
                        // uploadAvatar refreshes it with updateData.
                        WalkthroughIntroView introView = new WalkthroughIntroView(this);
                        mWalkthroughViews.get(position).addView(introView);
                        break;

                    case PAGES:
                    case MEMBERS:
                    case GROUPS:
                    case TOPICS:
                    case EVENTS:
                        // Five content types share one view, which draws itself from the module
                        // passed to setData.
                        WalkthroughSuggestedContentView suggestedContentView = new WalkthroughSuggestedContentView(this);
                        suggestedContentView.setData(module);
                        mWalkthroughViews.get(position).addView(suggestedContentView);
                        break;

                    case INVITES:
                        // The invites view owns the sending. Its listener ties the outcome back to
                        // the walkthrough: success advances the step, failure lets the user try
                        // again.
                        WalkthroughInvitesView invitesView = new WalkthroughInvitesView(this);
                        invitesView.setListener(new WalkthroughInvitesSendListener() {
                            @Override
                            public void onSuccess() {
                                // Sending invites counts as finishing this step, so the server is
                                // asked for the next one.
                                continueWalkthrough();
                            }

                            @Override
                            public void onFailure(String error) {
                                DLog.e(error);

                                // Clears the in-flight flag set by the footer's continue handler,
                                // so continue can be tapped again after the error toast.
                                mRequestInFlight = false;
                                enableActionButtons();

                                Toast.makeText(WalkthroughActivity.this, R.string.error_walkthrough_send_invites, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onInviteCountChanged(int inviteCount) {
                                // Stored so the invites footer handler can refuse to continue
                                // while the count is zero.
                                mInvitesCount = inviteCount;

                                // With 3 invites entered continue turns primary black; dropping to
                                // 0 turns it grey again. Colour is only a hint, the count check
                                // does the gating.
                                if (inviteCount > 0) {
                                    mContinueTextView.setTextColor(getResources().getColor(R.color.primary_black));
                                } else {
                                    mContinueTextView.setTextColor(getResources().getColor(R.color.disabled_black));
                                }
                            }
                        });
                        mWalkthroughViews.get(position).addView(invitesView);
                        break;

                    case INTERESTS:
                        // Like invites, the interests view owns the update request and reports
                        // back through its listener.
                        WalkthroughInterestsView interestsView = new WalkthroughInterestsView(this);
                        interestsView.setData(module);
                        interestsView.setListener(new WalkthroughInterestsListener() {
                            @Override
                            public void onSuccess() {
                                continueWalkthrough();
                            }

                            @Override
                            public void onFailure(String error) {
                                DLog.e(error);

                                // Reverses what the interests footer handler set before calling
                                // updateInterests, so the user can retry.
                                mRequestInFlight = false;
                                enableActionButtons();

                                Toast.makeText(WalkthroughActivity.this, R.string.error_walkthrough_update_interests, Toast.LENGTH_SHORT).show();
                            }
                        });
                        mWalkthroughViews.get(position).addView(interestsView);
                        break;

                    // The last step reads from the whole walkthrough, not from the module.
                    case COMPLETION:
                        WalkthroughCompletionView completionView = new WalkthroughCompletionView(this);
                        completionView.setData(mWalkthrough);
                        mWalkthroughViews.get(position).addView(completionView);
                        // Hides skip and continue for good; nothing in this class makes them
                        // visible again.
                        mNavigationContainer.setVisibility(View.GONE);
                        break;

                    default:
                        // A type that fromString knows but this switch does not handle is reported
                        // as a warning, and the step is advanced past at once.
                        RavenUtils.reportWarning(new Exception("Unable to render Walkthrough of type " + module.moduleType), null);
                        // Advances without setting mRequestInFlight or greying the buttons, unlike
                        // the click paths.
                        continueWalkthrough();
                        break;

                }
            }
        }
    }

    /**
     * Change the header title based on the current walkthrough.
     */
    private void updateHeaderTitle() {

        // Reads the pager's page, not mCurrentStep, so it reflects the page actually on screen.
        int position = mViewPager.getCurrentItem();
        // A placeholder module's type goes through fromString unchanged; when the result is null
        // the header keeps its last state.
        WalkthroughModuleTypes type = WalkthroughModuleTypes.fromString(mDataset.get(position).moduleType);

        if (type != null) {
            switch (type) {
                case INTRO:
                    mHeaderContainerView.setVisibility(View.VISIBLE);
                    mHeaderInnerContainerView.setVisibility(View.GONE);
                    break;

                case PAGES:
                case MEMBERS:
                case GROUPS:
                case TOPICS:
                case EVENTS:
                case INVITES:
                case INTERESTS:
                    mHeaderContainerView.setVisibility(View.VISIBLE);
                    mHeaderInnerContainerView.setVisibility(View.VISIBLE);

                    // Each text view is hidden when its text is empty, so a step with only a
                    // description shows no blank title line.
                    if (!mDataset.get(position).name.isEmpty()) {
                        mHeaderTitleText.setText(mDataset.get(position).name);
                        mHeaderTitleText.setVisibility(View.VISIBLE);
                    } else {
                        mHeaderTitleText.setVisibility(View.GONE);
                    }

                    if (!mDataset.get(position).description.isEmpty()) {
                        mHeaderDescriptionText.setText(mDataset.get(position).description);
                        mHeaderDescriptionText.setVisibility(View.VISIBLE);
                    } else {
                        mHeaderDescriptionText.setVisibility(View.GONE);
                    }
                    break;

                case COMPLETION:
                    // The completion step uses the full screen, with no header at all.
                    mHeaderContainerView.setVisibility(View.GONE);
                    break;

                default:
                    mHeaderContainerView.setVisibility(View.GONE);
                    break;

            }
        }

    }

    /**
     * Update the footer options according to the selected view.
     */
    private void updateFooterOptions() {
        // Final because the click listeners installed below capture it, tying each listener to the
        // page current when it was set.
        final int position = mViewPager.getCurrentItem();
        WalkthroughModuleTypes type = WalkthroughModuleTypes.fromString(mDataset.get(position).moduleType);

        if (type != null) {
            switch (type) {
                case INTRO:
                case PAGES:
                case MEMBERS:
                case GROUPS:
                case TOPICS:
                case EVENTS:
                case COMPLETION:
                    // These types advance with a plain continue POST, so the same guard as the
                    // default handler in initViews is put back.
                    mContinueTextView.setText(getResources().getString(R.string.action_next));
                    mContinueTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!mRequestInFlight) {
                                mRequestInFlight = true;
                                disableActionButtons();
                                continueWalkthrough();
                            }
                        }
                    });
                    break;

                // Continue here sends invites through the view, and that view's success listener
                // then advances the walkthrough.
                case INVITES:
                    mContinueTextView.setText(getResources().getString(R.string.action_next));
                    // Starts grey; onInviteCountChanged turns it black once at least one invite is
                    // entered.
                    mContinueTextView.setTextColor(getResources().getColor(R.color.disabled_black));
                    mContinueTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Ignored while a request is in flight or no invites have been
                            // entered.
                            if (!mRequestInFlight && mInvitesCount > 0) {
                                try {
                                    // Expects the invites view that addModuleForType put into this
                                    // page's frame as child 0. A wrong type or missing child
                                    // throws, and the catch below only prints it.
                                    WalkthroughInvitesView invitesView = (WalkthroughInvitesView) mWalkthroughViews.get(position).getChildAt(0);

                                    // Invalid input leaves the flag and buttons untouched, so the
                                    // user can fix the input and tap again.
                                    if (invitesView.isValid()) {
                                        mRequestInFlight = true;
                                        disableActionButtons();

                                        ((WalkthroughInvitesView) mWalkthroughViews.get(position).getChildAt(0)).sendInvites();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    break;

                case INTERESTS:
                    // Continue here saves the selected interests through the view, and its
                    // listener advances or re-enables on the result.
                    mContinueTextView.setText(getResources().getString(R.string.action_next));
                    mContinueTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!mRequestInFlight) {
                                try {
                                    // The flag is set before the cast, so if the cast throws it
                                    // stays set and later taps on continue are ignored.
                                    mRequestInFlight = true;
                                    disableActionButtons();

                                    ((WalkthroughInterestsView) mWalkthroughViews.get(position).getChildAt(0)).updateInterests();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    break;

                default:
                    // For an unhandled type, the continue button keeps whatever text and listener
                    // it last had.
                    mHeaderContainerView.setVisibility(View.GONE);
                    break;

            }
        }

    }

    /**
     * Upload the user's avatar.
     */
    private void uploadAvatar(Uri uri) {

        // Decodes and uploads the cropped image, then updates the shared membership avatar and
        // refreshes the intro view.
        Map<String, Object> params = new HashMap<>();

        try {
            // Decoding can throw FileNotFoundException for a Uri that cannot be opened; the outer
            // catch then skips the upload silently.
            Bitmap mapImage = ImageUtils.decodeBitmap(this, uri, 200);
            // Sent under the "avatar" key as the image bytes together with the source Uri.
            params.put("avatar", new MediaUpload(this, ImageUtils.getByteArray(mapImage), uri));

            // The endpoint path comes from a string resource rather than from Endpoints.
            Request.post(this, getResources().getString(R.string.update_avatar), params, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    try {
                        AvatarResponse avatarResponse = Dalrador.mGson.fromJson(responseString, AvatarResponse.class);
                        // The new avatar is stored app-wide before the intro view redraws, so
                        // updateData can read it.
                        Dalrador.updateMembershipAvatar(avatarResponse.avatar);

                        try {
                            // Assumes the current step is the intro step. If it is not, the cast
                            // fails and the exception is only printed.
                            WalkthroughIntroView introView = (WalkthroughIntroView) mWalkthroughViews.get(mCurrentStep).getChildAt(0);
                            introView.updateData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        DLog.e("Error parsing avatar response or assigning to ImageView");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String responseString) {
                    // Failure is logged, reported with the server body, and shown as a toast; the
                    // user stays on the step.
                    DLog.e("There was an error uploading the avatar.");
                    DLog.e(responseString);

                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("server_error", responseString);

                    RavenUtils.reportError(new Exception("There was an error uploading an avatar in the Walkthrough."), extra);

                    Toast.makeText(WalkthroughActivity.this, R.string.error_walkthrough_upload_avatar, Toast.LENGTH_SHORT).show();
                }

                // Left empty so a failed upload does not finish the activity, unlike the step
                // requests.
                @Override
                protected void onFailureCompletion() {
                    // Do Nothing
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request permissions and open the storage gallery for the user's avatar.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionsAndOpenGalleryForAvatarUpload() {

        // From Android M on, storage access is a runtime permission; the gallery opens from
        // onRequestPermissionsResult only if both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_PERMISSION_STORAGE);
        } else {
            // Before M the permissions are granted at install, so the gallery opens at once.
            openGalleryForResult(0);
        }
    }

    /**
     * Open the media gallery for an upload.
     */
    private void openGalleryForResult(int requestCode) {
        // The request code passed in comes back in onActivityResult; 0 routes the selection into
        // the crop step.
        startActivityForResult(MediaGalleryActivity.newIntent(this, 0), requestCode);
    }

    /**
     * Called after MediaGalleryActivity, ImageCropperActivity or a device contacts selection.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled gallery, cropper or contact picker,
        // are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_AND_CROP_AVATAR:
                    // The gallery returns its selection under "data"; only the first item is used,
                    // so picking several images still crops one.
                    ArrayList<MediaAlbumContent> selection = data.getParcelableArrayListExtra("data");

                    if (!selection.isEmpty()) {
                        // Aspect ratio 1.0 asks the cropper for a square image; its result comes
                        // back under REQUEST_CODE_CROP_AVATAR.
                        startActivityForResult(ImageCropperActivity.newIntent(this, selection.get(0).getContentUri(), 1.0F), REQUEST_CODE_CROP_AVATAR);
                    }

                    break;

                case REQUEST_CODE_CROP_AVATAR:
                    // Set the image selection as an avatar for the user
                    if (data.getParcelableExtra("data") != null) {
                        // The cropper returns the cropped image's Uri under "data", and that Uri
                        // is what gets uploaded.
                        uploadAvatar((Uri) data.getParcelableExtra("data"));
                    } else {
                        Toast.makeText(this, R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                    }

                    break;

                case REQUEST_CODE_INVITES_SELECT_DEVICE_CONTACTS:
                    // Contacts picked on the device are handed to the invites view at
                    // mCurrentStep, which must be the invites step for the cast to succeed.
                    if (data.getStringArrayListExtra("data") != null) {
                        ArrayList<String> selectedContacts = data.getStringArrayListExtra("data");

                        try {
                            // Any cast or lookup failure is only printed, so the selection is then
                            // lost without telling the user.
                            WalkthroughInvitesView invitesView = (WalkthroughInvitesView) mWalkthroughViews.get(mCurrentStep).getChildAt(0);
                            invitesView.onDeviceContactsSelected(selectedContacts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Permissions Methods
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Requests from other sources are passed to the superclass; only the storage request is
        // handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_STORAGE) {

            /**
             * Ensure both permissions were granted,
             * otherwise show a toast.
             */
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Reached only when both read and write were granted. The length check guards
                // against a short result array, such as the empty one Android gives for an
                // interrupted request, which falls into the toast.
                openGalleryForResult(0);
            } else {
                Toast.makeText(this, R.string.permission_read_storage_required, Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Pager Adapter
     */
    public class WalkthroughPagerAdapter extends PagerAdapter {

        /**
         * Data
         */
        private List<WalkthroughModule> mDataset;

        /**
         * Keeps the list it is given rather than a copy, so changes the activity makes to mDataset
         * show up after notifyDataSetChanged.
         */
        WalkthroughPagerAdapter(List<WalkthroughModule> dataset) {
            // The parameter hides the outer field of the same name, but both refer to the same
            // list.
            mDataset = dataset;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are the prebuilt frames, not views created here, so module views added while a
            // page is off screen appear when it is re-added.
            container.addView(mWalkthroughViews.get(position));
            return mWalkthroughViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the frame from the pager; the list keeps it, so its module view
            // survives for the next instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Counting modules instead of frames relies on getWalkthrough adding each frame before
            // its module.
            return mDataset.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page has the same title.
            return getResources().getString(R.string.title_activity_walkthrough);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison matches because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }
}
