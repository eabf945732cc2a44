/*
 * Runs a two-page sign-up form in a ViewPager and submits both pages as one POST to the register
 * endpoint. Each page is initialized lazily the first time it is selected, and completing the
 * second page validates both pages before anything is sent. When reCAPTCHA is required, the first
 * POST is marked validation-only; if it succeeds, a reCAPTCHA screen is launched, and the token it
 * returns triggers a second, real submission. A successful real submission returns the second
 * page's email and password to the caller and finishes. A failure parses the error body and pushes
 * the errors onto both pages. The adapter's constructor creates mFragments, and both the adapter
 * and the activity read and write that list.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.fragments.RegistrationPage1Fragment;
import com.dalrador.androidnative.fragments.RegistrationPage2Fragment;
import com.dalrador.androidnative.models.responses.RegistrationErrorResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.OverlayLoader;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class RegistrationActivity extends BaseDalradorActivity {

    /**
     * Keys of the result Intent extras set after a successful real submission; the username key
     * carries the second page's email.
     */
    public static final String INTENT_EXTRA_KEY_USERNAME = "username";
    public static final String INTENT_EXTRA_KEY_PASSWORD = "password";

    private OverlayLoader mOverlayLoader;
    private ViewPager mViewPager;
    private RegistrationPagerAdapter mAdapter;
    private ArrayList<BaseDalradorFragment> mFragments;
    /**
     * Null until the reCAPTCHA screen returns a token, and reset to null after every failed
     * submit, so its nullness decides whether the next submit is a validation-only pass.
     */
    @Nullable
    private String mRecaptchaSuccessToken;
    /**
     * Stays -1 when the launching Intent has no community id extra.
     */
    private int mCommunityId = -1;
    private boolean mIsRecaptchaRequired = false;

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static Intent newIntent (Context context, int communityId, boolean isRecaptchaRequired) {
        Intent intent = new Intent (context, RegistrationActivity.class);
        intent.putExtra ("community_id", communityId);
        intent.putExtra ("use_recaptcha", isRecaptchaRequired);
        return intent;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_registration);
        setSupportActionBar ((Toolbar) findViewById (R.id.toolbar_registration_activity));
        if (getIntent ().hasExtra ("community_id"))
            mCommunityId = getIntent ().getIntExtra ("community_id", -1);
        if (getIntent ().hasExtra ("use_recaptcha"))
            mIsRecaptchaRequired = getIntent ().getBooleanExtra ("use_recaptcha", false);
        initViews ();
    }

    private void initViews () {
        mOverlayLoader = (OverlayLoader) findViewById (R.id.registration_overlay_loader);
        mViewPager = (ViewPager) findViewById (R.id.registration_view_pager);
        mAdapter = new RegistrationPagerAdapter (getSupportFragmentManager ());
        mViewPager.setAdapter (mAdapter);
        // After a configuration change, FragmentManager has already re-created the pager's
        // fragments under FragmentPagerAdapter's tags and will show those instead of calling
        // getItem, so they are reused to keep mFragments pointing at the instances actually
        // displayed.
        BaseDalradorFragment restoredPage1 = findRestoredPage (0);
        BaseDalradorFragment restoredPage2 = findRestoredPage (1);
        mAdapter.addFragment (restoredPage1 != null ? restoredPage1 : new RegistrationPage1Fragment ());
        mAdapter.addFragment (restoredPage2 != null ? restoredPage2 : new RegistrationPage2Fragment ());
        // The adapter was attached while its list was still empty, so the pager must be told that
        // two pages now exist.
        mAdapter.notifyDataSetChanged ();
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener () {
            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected (int position) {
                // The isInitialized check makes initialize run at most once per page, however
                // often the page is selected again.
                if (mFragments != null && mFragments.size () >= position && mFragments.get (position) != null && !mFragments.get (position).isInitialized ()) {
                    mFragments.get (position).initialize ();
                }
            }

            @Override
            public void onPageScrollStateChanged (int state) {
            }
        };
        mViewPager.addOnPageChangeListener (listener);
        // ViewPager does not report the starting page as selected, so page 0 is initialized by
        // hand.
        listener.onPageSelected (0);
    }

    @Nullable
    private BaseDalradorFragment findRestoredPage (int position) {
        // FragmentPagerAdapter tags the fragments it adds as "android:switcher:" + pager view id +
        // ":" + position, so position 1 looks up the tag ending in ":1". The method returns null
        // when nothing is found or the fragment is of another type.
        Fragment fragment = getSupportFragmentManager ().findFragmentByTag ("android:switcher:" + R.id.registration_view_pager + ":" + position);
        return fragment instanceof BaseDalradorFragment ? (BaseDalradorFragment) fragment : null;
    }

    private void validateAndSubmitRegistration () {
        // The loader is hidden here when the data is invalid; otherwise the request callbacks hide
        // it.
        mOverlayLoader.show ();
        // Both pages are validated before branching so that each one shows its own errors. When
        // both are invalid, the pager jumps to page 0.
        boolean nameIsValid = ((RegistrationPage1Fragment) mFragments.get (0)).validateData ();
        boolean accountIsValid = ((RegistrationPage2Fragment) mFragments.get (1)).validateData ();
        if (!nameIsValid) {
            // Make sure the error is visible
            mViewPager.setCurrentItem (0);
        } else if (!accountIsValid) {
            // Make sure the error is visible
            mViewPager.setCurrentItem (1);
        }
        if (nameIsValid && accountIsValid) {
            submitRegistration ();
        } else {
            Toast.makeText (this, R.string.registration_error_invalid_data, Toast.LENGTH_SHORT).show ();
            mOverlayLoader.hide ();
        }
    }

    private void submitRegistration () {
        // Page two's map is added second, so its value wins when both pages use the same key.
        HashMap<String, Object> params = new HashMap<> ();
        params.putAll (((RegistrationPage1Fragment) mFragments.get (0)).getData ());
        params.putAll (((RegistrationPage2Fragment) mFragments.get (1)).getData ());
        // Without a token, the request is flagged as validation only; with a token, it is the real
        // registration.
        if (mIsRecaptchaRequired) {
            if (mRecaptchaSuccessToken != null) {
                params.put ("recaptcha_token", mRecaptchaSuccessToken);
            } else {
                params.put ("is_validation_only", "on");
            }
        }
        Request.post (this, Endpoints.register, params, new CustomHttpResponseHandler () {
            @Override
            public void onSuccess (int statusCode, Headers headers, String body) {
                // A successful validation-only pass opens the reCAPTCHA screen. Its result comes
                // back through onActivityResult, so the loader is hidden now, while the user
                // solves it.
                if (mIsRecaptchaRequired && mRecaptchaSuccessToken == null) {
                    startActivityForResult(RecaptchaWebViewActivity.newIntent(RegistrationActivity.this), RequestCodes.VALIDATE_RECAPTCHA.getCode());
                    mOverlayLoader.hide();
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(INTENT_EXTRA_KEY_USERNAME, ((RegistrationPage2Fragment) mFragments.get(1)).getEmail());
                    returnIntent.putExtra(INTENT_EXTRA_KEY_PASSWORD, ((RegistrationPage2Fragment) mFragments.get(1)).getPassword());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }

            @Override
            public void onFailure (int statusCode, Headers headers, String body) {
                // A reCAPTCHA token is single-use, so the next submit fetches a new one.
                mRecaptchaSuccessToken = null;
                RegistrationErrorResponse response;
                try {
                    // An empty or non-JSON body leaves response null, and a body without an errors
                    // object is handled the same way: both fall back to the generic toast.
                    response = Dalrador.mGson.fromJson (body, RegistrationErrorResponse.class);
                } catch (JsonParseException e) {
                    response = null;
                }
                if (response == null || response.errors == null) {
                    Toast.makeText (RegistrationActivity.this, R.string.registration_error_invalid_data, Toast.LENGTH_SHORT).show ();
                    return;
                }
                RegistrationErrorResponse.Errors errors = response.errors;
                if (mFragments.size () > 1) {
                    ((RegistrationPage1Fragment) mFragments.get (0)).setErrors (errors);
                    ((RegistrationPage2Fragment) mFragments.get (1)).setErrors (errors);
                }
                // The pager moves to page one only if that page received errors; otherwise it
                // stays where it is.
                if (((RegistrationPage1Fragment) mFragments.get (0)).hasErrors ()) {
                    mViewPager.setCurrentItem (0);
                }
            }

            @Override
            protected void onFailureCompletion () {
                mOverlayLoader.hide ();
            }
        });
    }

    public void onFirstPageCompleted () {
        mViewPager.setCurrentItem (1);
    }

    public void onSecondPageCompleted () {
        validateAndSubmitRegistration ();
    }

    /**
     * This is an inner class so that it shares the activity's mFragments. Its constructor replaces
     * that list, so it must be created before any addFragment call, as initViews does.
     */
    public class RegistrationPagerAdapter extends FragmentPagerAdapter {

        RegistrationPagerAdapter (FragmentManager fm) {
            super (fm);
            mFragments = new ArrayList<> ();
        }

        void addFragment (BaseDalradorFragment fragment) {
            mFragments.add (fragment);
        }

        @Override
        public int getCount () {
            return mFragments.size ();
        }

        @Override
        public Fragment getItem (int position) {
            // With no pages registered, it returns a blank Fragment instead of indexing an empty
            // list.
            if (mFragments.size () != 0) {
                return mFragments.get (position);
            }
            return new Fragment ();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the reCAPTCHA request resubmits. On a cancel, the user stays on
        // the form and the loader is already hidden.
        if (resultCode == RESULT_OK && requestCode == RequestCodes.VALIDATE_RECAPTCHA.getCode()) {
            // The resubmission is posted 100 ms later on the current thread's looper instead of
            // running inside onActivityResult. If the "token" extra is missing, the token stays
            // null, so another validation-only pass and another reCAPTCHA round follow.
            new Handler ().postDelayed (new Runnable () {
                @Override
                public void run () {
                    mRecaptchaSuccessToken = data.getStringExtra("token");
                    submitRegistration ();
                }
            }, 100);
        }
    }
}
