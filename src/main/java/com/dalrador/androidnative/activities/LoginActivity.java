/*
 * Drives the sign-in screen. After layout it runs a setup chain one step at a time: stored-token
 * refresh, anonymous access for public communities, then the open-registration lookup. Only after
 * that does it slide the logo up and fade the username/password form in. Each asynchronous step
 * calls continueSetup again when it fails or finds nothing, while any successful login leaves the
 * chain for continueLaunchMainActivity. That method opens follow-up screens for result one at a
 * time, and onActivityResult marks each one done and calls it again until home starts and this
 * activity finishes. Membership and community state live in the app-wide static store, which
 * several steps read and overwrite.
 */
package com.dalrador.androidnative.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.test.espresso.IdlingResource;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.animations.ExpandAnimation;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.enums.LoginAlerts;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fcm.RegistrationIntentService;
import com.dalrador.androidnative.interfaces.CheckSecureSharedPreferencesListener;
import com.dalrador.androidnative.interfaces.OAuthInterface;
import com.dalrador.androidnative.models.Community;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.LoginAlert;
import com.dalrador.androidnative.models.LoginResponse;
import com.dalrador.androidnative.models.responses.LoginErrorResponse;
import com.dalrador.androidnative.models.responses.OAuthLoginResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.testing.MessageDelayer;
import com.dalrador.androidnative.testing.SimpleIdlingResource;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.FeatureToggleUtils;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.views.CustomButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Implements the test delayer callback so launchMainActivity and checkSecurePreferences can pass
 * this activity to MessageDelayer.
 */
public class LoginActivity extends BaseDalradorActivity implements MessageDelayer.DelayerCallback {
    private static final int RC_SAVE = 1;
    /**
     * Milliseconds used both as the delay before showForm starts and as the length of its two
     * fades.
     */
    private static final int FADE_ANIMATION_DURATION = 250;
    /**
     * Milliseconds for the logo slide in initializeForm; the same value delays showForm so the
     * fade starts when the slide ends.
     */
    private static final int SLIDE_TRANSITION_DURATION = 350;
    /**
     * Intent extra read in onCreate. When true, setup skips the stored-token and anonymous checks,
     * the form appears without sliding, and the close icon just finishes.
     */
    private static final String KEY_MODAL = "modal";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 99;
    /**
     * Extra holding an Intent that continueLaunchMainActivity starts after home, but only if it
     * resolves to an activity in this package.
     */
    public static final String KEY_PENDING_INTENT = "pending_intent";
    // UI references.
    private EditText mUsernameView;
    private EditText mPasswordView;
    private TextView mForgotPasswordView;
    private CustomButton mLoginButton;
    private CustomButton mRegisterButton;
    private CustomButton mRequestAccessButton;
    private FrameLayout mProgressContainer;
    private View mLoginFormView;
    private String mEmail;
    private String mPassword;
    private String mAccessToken;
    private String mRefreshToken;
    private String mLoginResponse;
    /**
     * Set in onActivityResult when each follow-up screen returns OK, so continueLaunchMainActivity
     * skips that screen on its next pass.
     */
    private boolean mUpdateEmailCompleted = false;
    private boolean mUpdatePasswordCompleted = false;
    /**
     * One flag per continueSetup step; each is set before its step runs, so every step runs at
     * most once per activity instance.
     */
    private boolean mStoredCredentialsChecked = false;
    private boolean mPublicCommunitySettingsChecked = false;
    private boolean mOpenRegistrationChecked = false;
    private boolean mIsModal = false;
    private boolean mWalkthroughCompleted = false;
    private boolean mSubscriptionManagementCompleted = false;
    /**
     * Blocks a second login while one is in flight, for example a button tap plus the keyboard
     * action. It is cleared when validation fails and when the login fails.
     */
    private boolean mHandlingLoginRequest = false;
    /**
     * -1 until the form container's pre-draw listener measures it.
     */
    private int mFormHeight = -1;
    /**
     * Heights in pixels for the dummy animation view, measured in the logo pre-draw listener and
     * -1 until then; the slide animates from the initial value to the necessary value.
     */
    private int mInitialTopOffset = -1;
    private int mNecessaryTopOffset = -1;

    /**
     * These keep the red border after a field loses focus; the field's text watcher clears them on
     * the next edit.
     */
    private boolean mHasUsernameError = false;
    private boolean mHasPasswordError = false;


    private LinearLayout mFormContainer;
    private ImageView mLogoImage;
    private View mDummyAnimationView;
    private FrameLayout mUsernameContainerView;
    private FrameLayout mPasswordContainerView;
    private FrameLayout mUsernameInnerContainerView;
    private FrameLayout mPasswordInnerContainerView;
    private FrameLayout mRootView;
    private AppCompatImageView mBackgroundImageView;


    // Idling resource for automation tests.
    @Nullable
    private SimpleIdlingResource mIdlingResource;
    /**
     * First community offering open registration, set by toggleRegisterAndRequestAccessButtons. It
     * stays null until that lookup returns a non-empty list, and until then registration only
     * reports a warning.
     */
    @Nullable
    private Community mCommunity;

    /**
     * Intent for the non-modal flow, which runs the full setup chain.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, LoginActivity.class);
    }

    /**
     * Modal variant: with isModal true, the stored-token and anonymous checks are skipped and
     * closing returns to the caller.
     */
    public static Intent newIntent(Context packageContext, boolean isModal) {
        Intent i = new Intent(packageContext, LoginActivity.class);
        i.putExtra(KEY_MODAL, isModal);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The modal flag stays false when the extra is absent.
        if (getIntent().hasExtra(KEY_MODAL)) {
            mIsModal = getIntent().getBooleanExtra(KEY_MODAL, false);
        }
        initViews();
        initViewClickListeners();
        // Setup is posted so it starts once the view hierarchy is attached; initializeForm later
        // uses the offsets that the pre-draw listeners measure.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                continueSetup();
            }
        });
    }

    /**
     * Largest visible window height seen so far. It only grows, so it keeps the keyboard-free
     * height while the keyboard is open.
     */
    private int mWindowHeight = 0;

    /**
     * Sizes the background image to the largest visible height so it does not shrink when the soft
     * keyboard reduces the visible frame. Example: the visible height is 1800, then the keyboard
     * drops it to 1000; mWindowHeight stays 1800 and the image keeps that height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            if (r.height() > mWindowHeight) {
                mWindowHeight = r.height();
            }

            if (mBackgroundImageView != null) {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) mBackgroundImageView.getLayoutParams();
                // Only a new height is set: setting the same one lays the window out again, which
                // would call this listener again, without end.
                if (params.height != mWindowHeight) {
                    params.height = mWindowHeight;
                    mBackgroundImageView.setLayoutParams(params);
                }
            }

        }
    };


    private void initViews() {

        mRootView = (FrameLayout) findViewById(R.id.login_root_view);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        mDummyAnimationView = findViewById(R.id.login_dummy_animation_view);
        mLogoImage = (ImageView) findViewById(R.id.login_logo_image);
        mUsernameView = (EditText) findViewById(R.id.login_form_username_edit_text);
        mPasswordView = (EditText) findViewById(R.id.login_form_password_edit_text);
        mUsernameContainerView = (FrameLayout) findViewById(R.id.login_form_username_container);
        mPasswordContainerView = (FrameLayout) findViewById(R.id.login_form_password_container);
        mUsernameInnerContainerView = (FrameLayout) findViewById(R.id.login_form_username_inner_container);
        mPasswordInnerContainerView = (FrameLayout) findViewById(R.id.login_form_password_inner_container);
        mForgotPasswordView = (TextView) findViewById(R.id.login_forgot_password);
        mLoginButton = (CustomButton) findViewById(R.id.email_sign_in_button);
        mRegisterButton = (CustomButton) findViewById(R.id.register_button);
        mRequestAccessButton = (CustomButton) findViewById(R.id.request_access_button);
        mLoginFormView = findViewById(R.id.login_form);
        mFormContainer = (LinearLayout) findViewById(R.id.login_form_container);
        mProgressContainer = (FrameLayout) findViewById(R.id.login_progress_container);
        mBackgroundImageView = (AppCompatImageView) findViewById(R.id.login_background_image_view);

        final ImageView closeIcon = (ImageView) findViewById(R.id.login_close_icon);
        // The close icon is shown only when the community is public.
        if (Dalrador.isCommunityPublic()) {
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            closeIcon.setVisibility(View.GONE);
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the listener first makes repeat taps do nothing while the activity
                // closes or home starts.
                closeIcon.setOnClickListener(null);

                if (mIsModal) {
                    finish();
                } else {
                    // Non-modal: start home in a new task, clearing this one so back does not
                    // return here.
                    Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        });

        // Need help opens the support screen with requestAccess false; the Request access button
        // opens the same screen with true.
        TextView needHelp = (TextView) findViewById(R.id.login_need_help_text);
        needHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSupportDialog(false);
            }
        });

        // A tap on the padded container moves focus into its text field.
        mUsernameContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUsernameView.requestFocus();
            }
        });

        mPasswordContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPasswordView.requestFocus();
            }
        });

        // Focus styling: an active border while focused; on losing focus, the error border stays
        // if validation flagged the field.
        mUsernameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                } else {
                    if (mHasUsernameError) {
                        mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
                    } else {
                        mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_inactive_background);
                    }
                }
            }
        });

        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                } else {
                    if (mHasPasswordError) {
                        mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
                    } else {
                        mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_inactive_background);
                    }
                }
            }
        });

        // Runs before the first draw, when heights are known. Example: a 1600 px root and a 200 px
        // logo give middle 800, fourth 400, an initial offset of 700 (middle minus half the logo)
        // and a necessary offset of 300 (quarter minus half the logo). The dummy view starts at
        // 700.
        mLogoImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so this measurement runs a single time, not on every frame.
                mLogoImage.getViewTreeObserver().removeOnPreDrawListener(this);

                int fourth = mRootView.getHeight() / 4;
                int middle = (int) (mRootView.getHeight() * 0.5);
                double logoHalfHeight = mLogoImage.getHeight() * 0.5;

                mInitialTopOffset = (int) (middle - logoHalfHeight);
                mNecessaryTopOffset = (int) (fourth - logoHalfHeight);

                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) mDummyAnimationView.getLayoutParams();

                params.height = mInitialTopOffset;

                mDummyAnimationView.setLayoutParams(params);
                mDummyAnimationView.requestLayout();

                return true;
            }
        });


        // Measures the form once and gives the progress container the same height, so swapping the
        // two keeps the layout size. It then hides the form until initializeForm or showForm
        // reveals it.
        mFormContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mFormContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                mFormHeight = mFormContainer.getHeight();

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mFormHeight);
                mProgressContainer.setLayoutParams(params);

                mFormContainer.setVisibility(View.GONE);

                return true;
            }
        });


    }

    private void initViewClickListeners() {
        // The configured keyboard action id, or IME_NULL from the Enter key, submits the form just
        // like the login button.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == getResources().getInteger(R.integer.login_ime_action_id)
                        || id == EditorInfo.IME_NULL) {
                    validateLoginFormAndLogin();
                    return true;
                }
                return false;
            }
        });

        mForgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgot-password page, taken from a string resource, in the browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.forgot_password_url)));
                startActivity(browserIntent);
            }
        });

        // Hides the keyboard before validating; attemptLogin hides it again for the
        // keyboard-action path.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(mLoginButton.getWindowToken(), 0);
                }
                validateLoginFormAndLogin();
            }
        });

        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRegistrationActivity();
            }
        });

        mRequestAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSupportDialog(true);
            }
        });

        // The first edit after an error clears the flag and restores the active styling, since the
        // field has focus while being typed in.
        mUsernameView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int index, int b, int c) {
                if (mHasUsernameError) {
                    mHasUsernameError = false;
                    mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                    mUsernameInnerContainerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        });

        mPasswordView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int index, int b, int c) {
                if (mHasPasswordError) {
                    mHasPasswordError = false;
                    mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                    mPasswordInnerContainerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        });

    }

    /**
     * Final setup step. Modal: set the dummy view straight to the necessary offset and show the
     * form at once. Otherwise slide from the initial to the necessary offset over 350 ms, then
     * call showForm, which waits another 250 ms and fades for 250 ms.
     */
    private void initializeForm() {
        if (mIsModal) {

            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) mDummyAnimationView.getLayoutParams();

            params.height = mNecessaryTopOffset;

            mDummyAnimationView.setLayoutParams(params);
            mFormContainer.setVisibility(View.VISIBLE);
            mFormContainer.setAlpha(1f);


        } else {

            ExpandAnimation expandAnimation =
                    new ExpandAnimation(
                            mDummyAnimationView,
                            mInitialTopOffset,
                            mNecessaryTopOffset);

            expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            expandAnimation.setDuration(SLIDE_TRANSITION_DURATION);

            mDummyAnimationView.startAnimation(expandAnimation);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showForm();
                }
            }, SLIDE_TRANSITION_DURATION);
        }
    }

    /**
     * Runs the next unfinished setup step, setting its flag first; each step calls back here when
     * it finishes without logging in or when it fails. Non-modal order: stored tokens, anonymous
     * access, open registration, then the form; modal starts at open registration. A step that
     * logs in goes to the launch path instead of calling back.
     */
    private void continueSetup(){
        if (!mIsModal && !mStoredCredentialsChecked) {
            mStoredCredentialsChecked = true;
            checkSecurePreferences();
        } else if (!mIsModal && !mPublicCommunitySettingsChecked) {
            mPublicCommunitySettingsChecked = true;
            checkAnonymousLoginStatus();
        } else if (!mOpenRegistrationChecked) {
            mOpenRegistrationChecked = true;
            getCommunitiesWithOpenRegistration();
        } else {
            initializeForm();
        }
    }

    /**
     * Cross-fades to the spinner over 150 ms. The form ends GONE at alpha 0.1, which is the alpha
     * showForm starts from.
     */
    private void showLoading() {
        mProgressContainer.setAlpha(0.1f);
        mProgressContainer.setVisibility(View.VISIBLE);

        mProgressContainer.animate().alpha(1f).setDuration(150).setListener(null);

        mFormContainer.animate().alpha(0.1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFormContainer.setAlpha(0.1f);
                mFormContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The reverse of showLoading, after a 250 ms delay: the form fades from 0.1 to 1 and the
     * progress fades to 0.1, then goes GONE. Called after a failed login and at the end of the
     * non-modal slide.
     */
    private void showForm() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mFormContainer.setAlpha(0.1f);
                mFormContainer.setVisibility(View.VISIBLE);
                mFormContainer.animate().alpha(1f).setDuration(FADE_ANIMATION_DURATION).setListener(null);

                mProgressContainer.animate().alpha(0.1f).setDuration(FADE_ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mProgressContainer.setAlpha(0.1f);
                        mProgressContainer.setVisibility(View.GONE);
                    }
                });
            }
        }, FADE_ANIMATION_DURATION);
    }

    private void openSupportDialog(boolean requestAccess) {
        startActivity(SupportActivity.newIntent(this, requestAccess));
    }

    /**
     * Registration needs the community chosen by the open-registration lookup; without one, a
     * warning is reported and nothing opens.
     */
    private void openRegistrationActivity() {
        if (mCommunity != null) {
            startActivityForResult(RegistrationActivity.newIntent(this, mCommunity.id, mCommunity.useRecaptcha), RequestCodes.COMPLETE_REGISTRATION.getCode());
        } else {
            RavenUtils.reportWarning(new Exception("openRegistrationActivity invoked but a null community object was found."), null);
        }
    }

    /**
     * Password login with the values validateLoginForm stored in mEmail and mPassword; the result
     * comes back through the callback below.
     */
    private void attemptLogin() {
        //Hide keyboard before we try logging in.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
        }

        OAuthInterface oAuthInterface = new OAuthInterface() {
            @Override
            public void onOAuthLoginSuccess(String response) {
                handleLoginSuccess(response);
            }

            @Override
            public void onOAuthLoginFailure(String response) {
                // Only the first error is inspected. Its code picks the reaction, and any other
                // code shows the server's detail text.
                LoginErrorResponse loginErrorResponse =
                        Dalrador.mGson.fromJson(response, LoginErrorResponse.class);

                if(loginErrorResponse != null
                        && loginErrorResponse.errors != null
                        && loginErrorResponse.errors.size() > 0
                        && loginErrorResponse.errors.get(0) != null) {

                    // Unverified account: open email verification for the typed username. An OK
                    // result reruns validateLoginFormAndLogin with the same form values.
                    if (loginErrorResponse.errors.get(0).code.equals("inactive_account")) {
                        startActivityForResult(
                                VerifyEmailActivity.newIntent(LoginActivity.this, mUsernameView.getText().toString()),
                                RequestCodes.VERIFY_EMAIL.getCode());
                    } else if (loginErrorResponse.errors.get(0).code.equals("invalid_credentials")) {
                        Toast.makeText(
                                LoginActivity.this,
                                R.string.error_login_failed_invalid_credentials,
                                Toast.LENGTH_LONG).show();
                    } else if (loginErrorResponse.errors.get(0).code.equals("no_membership")) {
                        Toast.makeText(
                                LoginActivity.this,
                                R.string.error_login_failed_no_memberships,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(
                                LoginActivity.this,
                                loginErrorResponse.errors.get(0).detail,
                                Toast.LENGTH_LONG).show();
                    }
                }

                // Every failure path restores the form and allows another attempt.
                showForm();
                mHandlingLoginRequest = false;
            }
        };

        LoginUtils.attemptLogin(this, getResources().getString(R.string.login_oauth), mEmail, mPassword, oAuthInterface, new SecurePreferences(this));
    }

    /**
     * Refresh-token login from stored credentials. On failure a toast shows and setup moves on to
     * its next step, so the user can still sign in by hand.
     */
    private void attemptOAuthLogin() {
        //Hide keyboard before we try logging in.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
        }

        OAuthInterface oAuthInterface = new OAuthInterface() {
            @Override
            public void onOAuthLoginSuccess(String response) {
                handleLoginSuccess(response);
            }

            @Override
            public void onOAuthLoginFailure(String response) {
                Toast.makeText(
                        LoginActivity.this,
                        R.string.error_login_failed_invalid_credentials,
                        Toast.LENGTH_LONG).show();

                continueSetup();
            }
        };

        // Only the refresh token is sent; the access token was only checked for presence.
        LoginUtils.attemptOAuthLogin(this, getResources().getString(R.string.login_oauth), mRefreshToken, oAuthInterface, new SecurePreferences(this));
    }

    /**
     * Keeps the raw response for the later email and password alert checks and stores the default
     * membership. Launch proceeds only when a membership is found.
     */
    private void handleLoginSuccess(String response) {
        mLoginResponse = response;

        DalradorMembership membership = LoginUtils.getDefaultMembership(mLoginResponse);

        if (membership != null) {
            Dalrador.setMembership(membership);
            continueLogin();
        }
    }

    /**
     * Signs in without credentials. On success, the first returned membership's permissions are
     * copied onto the membership stored by checkAnonymousLoginStatus, which keeps its community,
     * and launch proceeds. On failure, setup continues.
     */
    private void attemptAnonymousLogin() {

        OAuthInterface oAuthInterface = new OAuthInterface() {
            @Override
            public void onOAuthLoginSuccess(String response) {
                LoginResponse loginResponse = Dalrador.mGson.fromJson(response, LoginResponse.class);

                if (loginResponse.memberships != null && loginResponse.memberships.length > 0) {

                    DalradorMembership loginMembership = loginResponse.memberships[0];

                    DalradorMembership currentMembership = Dalrador.getMembership();

                    if (currentMembership != null) {
                        currentMembership.permissions = loginMembership.permissions;

                        Dalrador.setMembership(currentMembership);
                    }
                }

                continueLogin();
            }

            @Override
            public void onOAuthLoginFailure(String response) {
                continueSetup();
            }
        };

        // Uses the plain login string resource, while the other two logins use the OAuth one.
        LoginUtils.attemptAnonymousLogin(this,
                getResources().getString(R.string.login),
                oAuthInterface,
                new SecurePreferences(LoginActivity.this));

    }

    /**
     * Sets the in-flight flag before validating so a second call during a request is ignored. The
     * flag is cleared right away if the form is invalid.
     */
    private void validateLoginFormAndLogin() {
        if (!mHandlingLoginRequest) {
            mHandlingLoginRequest = true;
            if (validateLoginForm()) {
                showLoading();
                attemptLogin();
            } else {
                mHandlingLoginRequest = false;
            }
        }
    }

    /**
     * Runs only when no membership is stored yet; otherwise setup advances. The community fetched
     * for this app decides whether anonymous access applies.
     */
    private void checkAnonymousLoginStatus() {
        if (Dalrador.getMembership() == null) {
            String communityUrl = Endpoints.getCommunityByAssociatedBundleId();

            Request.get(this, communityUrl, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String responseString) {
                    Community community = Dalrador.mGson.fromJson(responseString, Community.class);

                    // A private community whose brand home is hidden or whose brand profile
                    // feature is off gets no anonymous access, and setup goes on. In every other
                    // case, such as a public community, a membership holding only the community is
                    // stored and an anonymous login follows.
                    if ((!community.isPublic) && ((!community.isBrandHomeVisible) || (!FeatureToggleUtils.isFeatureEnabled(FeatureTypes.BRAND_PROFILE, community)))) {
                        continueSetup();
                    } else {
                        DalradorMembership membership = new DalradorMembership();
                        membership.community = community;

                        Dalrador.setMembership(membership);

                        attemptAnonymousLogin();
                    }
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String responseString) {
                    // A request failure only logs and advances setup.
                    DLog.e(responseString);
                    continueSetup();
                }

                @Override
                protected void onFailureCompletion() {

                }
            });
        } else {
            continueSetup();
        }
    }

    @VisibleForTesting
    public boolean validateLoginForm() {
        // Reads both fields into mEmail and mPassword, which attemptLogin then sends.
        mEmail = mUsernameView.getText().toString();
        mPassword = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPassword)) {
            mHasPasswordError = true;
            mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mPasswordInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(mPassword)) {
            mHasPasswordError = true;
            mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mPasswordInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            // The username is checked after the password, so its view overwrites focusView; when
            // both fields are empty, the username field gets focus.
            mHasUsernameError = true;
            mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mUsernameInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));
            focusView = mUsernameView;
            cancel = true;
        } else if (!isEmailValid(mEmail)) {
            mHasUsernameError = true;
            mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mUsernameInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));
            focusView = mUsernameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }

        return !cancel;
    }

    /**
     * Starts the follow-up and home flow, then reports completion to the test delayer with the
     * idling resource, which stays null until getIdlingResource is called.
     */
    private void launchMainActivity() {
        continueLaunchMainActivity();

        MessageDelayer.processMessage("Finished", this, mIdlingResource);
    }

    /**
     * Opens at most one follow-up screen per call, checked in this order: email update, password
     * update, subscription, walkthrough. Each returns to onActivityResult, which sets that
     * screen's done flag and calls this again. Example: alerts for email and password give the
     * email screen, then the password screen, then home if no subscription or walkthrough is due.
     */
    private void continueLaunchMainActivity() {
        if (shouldOpenUpdateEmailActivity()) {
            startActivityForResult(
                    LoginUpdateEmailActivity.newIntent(this),
                    RequestCodes.COMPLETE_LOGIN_EMAIL.getCode());
        } else if (shouldOpenUpdatePasswordActivity()) {
            startActivityForResult(
                    LoginUpdatePasswordActivity.newIntent(this),
                    RequestCodes.COMPLETE_LOGIN_PASSWORD.getCode());
        } else if (shouldOpenSubscriptionActivity()) {
            startActivityForResult(
                    SubscriptionSelectActivity.newIntent(this),
                    RequestCodes.COMPLETE_SUBSCRIPTION.getCode());
        } else if (shouldOpenWalkthroughActivity()) {
            startActivityForResult(
                    WalkthroughActivity.newIntent(this, getWalkthroughId()),
                    RequestCodes.COMPLETE_WALKTHROUGH.getCode());
        } else {
            // Push registration starts only when Play Services report success.
            if(checkPlayServices()) {
                startService(new Intent(this, RegistrationIntentService.class));
            }
            Intent start = new Intent(this, HomeActivity.class);
            // Home starts with CLEAR_TOP and NEW_TASK, then this activity finishes so back does
            // not return to login.
            start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(start);

            // The pending intent is started after home, so it opens on top of it.
            if (getIntent().hasExtra(KEY_PENDING_INTENT)) {
                Intent intent = getIntent().getParcelableExtra(KEY_PENDING_INTENT);
                // Only forward the pending intent if it resolves to an activity of this app.
                if (intent != null) {
                    ComponentName component = intent.resolveActivity(getPackageManager());
                    if (component != null && component.getPackageName()
                            .equals(getPackageName())) {
                        startActivity(intent);
                    }
                }
            }

            finish();
        }
    }

    /**
     * True when the stored login response carries an alert whose type maps to EMAIL and the email
     * screen has not completed yet. Alert types that fromString cannot map are skipped. Anonymous
     * login never stores a response, so this is false after it.
     */
    private boolean shouldOpenUpdateEmailActivity() {
        if (mUpdateEmailCompleted || mLoginResponse == null) {
            return false;
        }

        OAuthLoginResponse loginResponse =
                Dalrador.mGson.fromJson(mLoginResponse, OAuthLoginResponse.class);

        if (loginResponse.alerts != null && loginResponse.alerts.size() > 0) {
            for (LoginAlert loginAlert : loginResponse.alerts) {
                LoginAlerts alertType = LoginAlerts.fromString(loginAlert.type);

                if (alertType != null && alertType.equals(LoginAlerts.EMAIL)) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * The same check as the email one, but for a PASSWORD alert; the response is parsed again on
     * each call.
     */
    private boolean shouldOpenUpdatePasswordActivity() {
        if (mUpdatePasswordCompleted || mLoginResponse == null) {
            return false;
        }

        OAuthLoginResponse loginResponse =
                Dalrador.mGson.fromJson(mLoginResponse, OAuthLoginResponse.class);

        if (loginResponse.alerts != null && loginResponse.alerts.size() > 0) {
            for (LoginAlert loginAlert : loginResponse.alerts) {
                LoginAlerts alertType = LoginAlerts.fromString(loginAlert.type);

                if (alertType != null && alertType.equals(LoginAlerts.PASSWORD)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Due when the stored membership's inner membership requires payment and selection has not
     * completed; cancelling that screen logs out in onActivityResult.
     */
    private boolean shouldOpenSubscriptionActivity() {
        if (mSubscriptionManagementCompleted) {
            return false;
        }

        DalradorMembership membership = Dalrador.getMembership();

        if (membership != null
                && membership.membership != null
                && membership.membership.isPaymentRequired) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Due when the stored membership has an initial walkthrough that is not marked completed and
     * has not been finished in this session.
     */
    private boolean shouldOpenWalkthroughActivity() {
        if (mWalkthroughCompleted) {
            return false;
        }

        DalradorMembership membership = Dalrador.getMembership();

        if (membership != null
                && membership.membership != null
                && membership.walkthroughs != null
                && membership.walkthroughs.initialWalkthrough != null
                && !membership.walkthroughs.initialWalkthrough.isCompleted) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Id of the initial walkthrough, or -1 when it is absent. It is only called after
     * shouldOpenWalkthroughActivity has found that walkthrough through the same null checks.
     */
    private int getWalkthroughId() {
        DalradorMembership membership = Dalrador.getMembership();

        if (membership != null
                && membership.membership != null
                && membership.walkthroughs != null
                && membership.walkthroughs.initialWalkthrough != null) {
            return membership.walkthroughs.initialWalkthrough.id;
        }

        return -1;
    }

    /**
     * Accepts any non-empty string; no address format is checked.
     */
    @VisibleForTesting
    public boolean isEmailValid(String email) {
        return email.length() > 0;
    }


    /**
     * Accepts any non-empty password.
     */
    @VisibleForTesting
    public boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    /**
     * Single entry point that the password, refresh-token and anonymous logins use to start
     * launching.
     */
    private void continueLogin() {
        launchMainActivity();
    }

    /**
     * First setup step: it reports the start to the test delayer, then reads the stored tokens off
     * the main thread. With both tokens present it tries a refresh-token login; if either is
     * missing, setup advances.
     */
    private void checkSecurePreferences() {
        MessageDelayer.processMessage("Starting", this, mIdlingResource);

        SecurePreferences sharedPrefs = new SecurePreferences(this);

        CheckSecureSharedPreferencesListener cssListener = new CheckSecureSharedPreferencesListener() {
            @Override
            public void onComplete(String accessToken, String refreshToken) {
                mRefreshToken = refreshToken;
                mAccessToken = accessToken;

                if (mRefreshToken != null && mAccessToken != null) {
                    attemptOAuthLogin();
                } else {
                    continueSetup();
                }
            }
        };

        CheckSecureSharedPreferencesTask task =
                new CheckSecureSharedPreferencesTask(cssListener, sharedPrefs);

        task.execute();
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!apiAvailability.isUserResolvableError(resultCode)) {
                DLog.i("Google Play Services are not available on this device, attempting to make them available.");
                apiAvailability.makeGooglePlayServicesAvailable(this);
            }
            return false;
        }
        return true;
    }

    /**
     * Reads the two token strings in doInBackground and delivers them in onPostExecute; either may
     * be null when nothing is stored under its key.
     */
    private static class CheckSecureSharedPreferencesTask extends AsyncTask<Void, Integer, Long> {
        private CheckSecureSharedPreferencesListener mListener;
        private SecurePreferences mSharedPrefs;
        private String mNewAccessToken;
        private String mNewRefreshToken;

        CheckSecureSharedPreferencesTask(
                CheckSecureSharedPreferencesListener l,
                SecurePreferences sharedPrefs) {
            mListener = l;
            mSharedPrefs = sharedPrefs;
        }


        @Override
        protected Long doInBackground(Void... voids) {
            mNewAccessToken =
                    mSharedPrefs.getString("access_token", null);
            mNewRefreshToken =
                    mSharedPrefs.getString("refresh_token", null);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Runs on the main thread, so the listener may touch views and start requests.
         */
        @Override
        protected void onPostExecute(Long result) {
            if (mListener != null) {
                mListener.onComplete(mNewAccessToken, mNewRefreshToken);
            }
        }
    }

    /**
     * Fetches the communities open for registration for a fixed app id. Success updates the
     * buttons and advances setup; onFailureCompletion also advances setup without calling either
     * button method.
     */
    private void getCommunitiesWithOpenRegistration() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("app_id", "com.dalrador.liberty.leopards");

        Request.get(this,
                Endpoints.getAvailableCommunitiesForRegistration,
                parameters,
                new CustomHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        // The JSON array is parsed as-is; an empty array switches to request
                        // access.
                        Community[] communities = Dalrador.mGson.fromJson(responseString, Community[].class);

                        toggleRegisterAndRequestAccessButtons(communities);
                        continueSetup();
                    }

                    @Override
                    protected void onFailureCompletion() {
                        continueSetup();
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String responseString) {

                    }

                });
    }

    /**
     * An empty list offers only request access. Otherwise the first community becomes the
     * registration target and also fills the stored membership's community when it is missing,
     * without replacing an existing one.
     */
    @VisibleForTesting
    public void toggleRegisterAndRequestAccessButtons(Community[] communities) {
        if (communities.length == 0) {
            showRequestAccessButton();
        } else {
            // Only the first returned community is used for registration.
            mCommunity = communities[0];

            if (Dalrador.getMembership() == null) {
                DalradorMembership membership = new DalradorMembership();
                membership.community = mCommunity;

                Dalrador.setMembership(membership);
            } else if (Dalrador.getMembership().community == null) {
                DalradorMembership membership = Dalrador.getMembership();
                membership.community = mCommunity;

                Dalrador.setMembership(membership);
            }

            showRegisterButton();
        }
    }

    @VisibleForTesting
    public void showRegisterButton() {
        mRegisterButton.setVisibility(View.VISIBLE);
        mRequestAccessButton.setVisibility(View.GONE);
    }
    
    @VisibleForTesting
    public void showRequestAccessButton() {
        mRequestAccessButton.setVisibility(View.VISIBLE);
        mRegisterButton.setVisibility(View.GONE);
    }

    /**
     * Created lazily on the first call, so a test that asks for it gets the same instance that
     * MessageDelayer later receives.
     */
    @NonNull
    @VisibleForTesting
    public IdlingResource getIdlingResource() {
        if (mIdlingResource == null) {
            mIdlingResource = new SimpleIdlingResource();
        }
        return mIdlingResource;
    }

    /**
     * Only RESULT_OK and RESULT_CANCELED are handled; request codes that map to no known
     * RequestCodes value are skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            RequestCodes rc = RequestCodes.fromInt(requestCode);

            if (rc != null) {
                switch (rc) {
                    case COMPLETE_WALKTHROUGH:
                        mWalkthroughCompleted = true;
                        continueLaunchMainActivity();
                        break;
                    // Registration returns the new credentials; they fill the form so the login
                    // after email verification can submit them.
                    case COMPLETE_REGISTRATION:
                        mUsernameView.setText(data.getStringExtra("username"));
                        mPasswordView.setText(data.getStringExtra("password"));
                        startActivityForResult(
                                VerifyEmailActivity.newIntent(LoginActivity.this, mUsernameView.getText().toString()),
                                RequestCodes.VERIFY_EMAIL.getCode());
                        break;
                    case COMPLETE_SUBSCRIPTION:
                        mSubscriptionManagementCompleted = true;
                        continueLaunchMainActivity();
                        break;
                    case COMPLETE_LOGIN_EMAIL:
                        mUpdateEmailCompleted = true;
                        continueLaunchMainActivity();
                        break;
                    case COMPLETE_LOGIN_PASSWORD:
                        mUpdatePasswordCompleted = true;
                        continueLaunchMainActivity();
                        break;
                    // Verified email: submit the form as it stands, logging in without another
                    // tap.
                    case VERIFY_EMAIL:
                        validateLoginFormAndLogin();
                        break;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Backing out of subscription selection logs the user out; other cancelled screens
            // leave the activity as it is.
            RequestCodes rc = RequestCodes.fromInt(requestCode);

            if (rc != null) {
                switch (rc) {
                    case COMPLETE_SUBSCRIPTION:
                        logout();
                        break;
                }
            }
        }
    }

    /**
     * Test delayer callback; the result is not acted upon.
     */
    @Override
    public void onDone(String result) {

    }
}
