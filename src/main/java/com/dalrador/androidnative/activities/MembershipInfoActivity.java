/*
 * Shows one member's profile: the intent carries a member id, onCreate binds the views and
 * requests the profile, and the response is parsed with Gson and handed to renderData. renderData
 * stores the Membership in mMembership and shows or hides each contact row depending on whether
 * its field has text. The click listeners set up in initViews read that shared mMembership to
 * build dial, mail, browser and navigation intents, so they do nothing until a profile has
 * arrived. A failed request shows a toast and reports the server error through RavenUtils.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.OverlayLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import okhttp3.Headers;

public class MembershipInfoActivity extends BaseDalradorActivity {

    /**
     * Intent extra key for the member id; newIntent writes it and onCreate reads it.
     */
    private static final String KEY_MEMBER_ID = "member";

    /**
     * Id of the profile to request; it is set from the intent before getData runs, because the
     * endpoint is built from it.
     */
    private int mMembershipId;

    private LinearLayout mInformationLayout;
    private LinearLayout mEmailLayout;
    private LinearLayout mPhoneLayout;
    private LinearLayout mAddressLayout;
    private LinearLayout mWebsiteLayout;

    private TextView mInformationTextView;
    private RoundedImageView mAvatar;
    private TextView mUsername;
    private TextView mUserTitle;
    private TextView mEmailTextView;
    private TextView mPhoneTextView;
    private TextView mAddressTextView;
    private TextView mWebsiteTextView;
    private TextView mExtensionTextView;

    private OverlayLoader mOverlayLoader;

    /**
     * Last profile rendered; it stays null until the request succeeds, and every click listener
     * checks for that.
     */
    private Membership mMembership;

    /**
     * Builds the intent that opens this screen for the given member id, the only input onCreate
     * needs.
     */
    public static Intent newIntent(Context context, int memberId){
        Intent newIntent = new Intent(context, MembershipInfoActivity.class);
        newIntent.putExtra(KEY_MEMBER_ID, memberId);
        return newIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_info);

        Toolbar toolbar = findViewById(R.id.toolbar_info_activity);
        setSupportActionBar(toolbar);

        // Without the id extra neither views nor data are set up, so the screen shows just its
        // layout and toolbar.
        if(getIntent().hasExtra(KEY_MEMBER_ID)){
            mMembershipId = getIntent().getIntExtra(KEY_MEMBER_ID, -1);
            // Views must be bound before getData, since the response callbacks write into them and
            // hide the overlay loader.
            initViews();
            getData();
        }
    }

    public void initViews(){
        mInformationLayout = findViewById(R.id.info_information_layout);
        mInformationTextView = findViewById(R.id.info_information_text_view);
        mAvatar = findViewById(R.id.info_user_avatar);
        mUsername = findViewById(R.id.info_user_name);
        mUserTitle = findViewById(R.id.info_user_title);
        mEmailTextView = findViewById(R.id.info_email_text_view);
        mPhoneTextView = findViewById(R.id.info_phone_text_view);
        mAddressTextView = findViewById(R.id.info_address_text_view);
        mWebsiteTextView = findViewById(R.id.info_website_text_view);
        mEmailLayout = findViewById(R.id.info_email_layout);
        mPhoneLayout = findViewById(R.id.info_phone_layout);
        mAddressLayout = findViewById(R.id.info_address_layout);
        mWebsiteLayout = findViewById(R.id.info_website_layout);
        mOverlayLoader = findViewById(R.id.info_overlay_loader);
        mExtensionTextView = findViewById(R.id.info_phone_extension_text_view);

        mPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the profile loads are ignored; ACTION_DIAL with a tel: URI opens the
                // dialer with the number filled in rather than placing the call.
                if(mMembership != null) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + mMembership.phoneNumber));
                    startActivity(callIntent);
                }
            }
        });

        mEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto: URI with the stored address is opened through ACTION_VIEW, which hands
                // it to a mail app.
                if(mMembership != null) {
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                    emailIntent.setData(Uri.parse("mailto:" + mMembership.emailAddress));
                    startActivity(emailIntent);
                }
            }
        });

        mWebsiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMembership != null) {
                    Intent url = new Intent(Intent.ACTION_VIEW);
                    String address = mMembership.url;
                    if (Uri.parse(address).getScheme() == null)
                        address = "http://" + address;
                    url.setData(Uri.parse(address));
                    startActivity(url);
                }
            }
        });

        mAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address row is only visible when the address is non-empty (see renderData),
                // so this runs with a street line present.
                if(mMembership != null) {
                    // City, state and zip are joined with single spaces, skipping empty parts, as
                    // in renderData. For example city "B", no state and zip "9" give "B ", "" and
                    // "9", so address "1 A St" becomes the query "1 A St B 9".
                    String city = "";
                    if(mMembership.city != null && !mMembership.city.isEmpty()){
                        city = mMembership.city + " ";
                    }

                    String state = "";
                    if(mMembership.state != null && !mMembership.state.isEmpty()){
                        state = mMembership.state + " ";
                    }

                    String zip = "";
                    if(mMembership.zipCode != null && !mMembership.zipCode.isEmpty()){
                        zip = mMembership.zipCode;
                    }

                    String completeAdress = city + state + zip;

                    // The google.navigation:q= URI asks a navigation app for directions to the
                    // query; Uri.encode leaves spaces and commas unescaped because they are passed
                    // as allowed characters. If city, state and zip are all empty the query is the
                    // address followed by one space.
                    Intent map = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q="+ Uri.encode(mMembership.address + " " + completeAdress.trim(), " ,")));
                    startActivity(map);
                }
            }
        });
    }

    /**
     * Fetches the profile for mMembershipId; the overlay loader stays up until the success path or
     * the failure completion hides it.
     */
    public void getData(){
        Request.get(this, Endpoints.getProfile(mMembershipId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The profile is parsed with the app-wide Gson instance and rendered before the
                // loader is hidden, so the filled rows are in place when the overlay goes away.
                Membership membership = Dalrador.mGson.fromJson(response, Membership.class);
                renderData(membership);
                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                Toast.makeText(MembershipInfoActivity.this, R.string.membership_info_error_message, Toast.LENGTH_LONG).show();
                HashMap<String, String> errorValues = new HashMap<>();
                // The error body is attached under server_error so the report carries what the
                // server returned.
                errorValues.put("server_error", errorResponse);
                Exception e = new Exception("There was an error getting the member info");
                RavenUtils.reportError(e, errorValues);
            }

            @Override
            protected void onFailureCompletion(){
                // Hides the loader after a failure so the screen is not left covered.
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Each row follows the same rule: null or empty text hides the row with GONE so it takes no
     * space, otherwise the text is set and the row shown. Setting visibility in both branches lets
     * a later call update a screen that is already filled.
     */
    public void renderData(Membership member){
        mMembership = member;

        if(member.phoneNumberExt != null && !member.phoneNumberExt.isEmpty()){
            // The extension is formatted into the info_phone_ext_text resource and shown beside
            // the number.
            mExtensionTextView.setText(String.format(getResources().getString(R.string.info_phone_ext_text), member.phoneNumberExt));
            mExtensionTextView.setVisibility(View.VISIBLE);
        } else {
            mExtensionTextView.setVisibility(View.GONE);
        }

        if(member.info != null && !member.info.isEmpty()){
            mInformationTextView.setText(member.info);
            mInformationLayout.setVisibility(View.VISIBLE);
        } else {
            mInformationLayout.setVisibility(View.GONE);
        }

        mUsername.setText(member.displayName);

        // With no avatar the image view keeps whatever it already shows; Glide loads the original
        // image scaled to fit the view.
        if (member.avatar != null){
            GlideApp.with(this)
                    .load(member.avatar.original)
                    .fitCenter()
                    .into(mAvatar);
        }

        // Unlike the other fields, the title is shown whenever it is non-null, even if it is
        // empty.
        if(member.title != null){
            mUserTitle.setText(member.title);
            mUserTitle.setVisibility(View.VISIBLE);
        } else {
            mUserTitle.setVisibility(View.GONE);
        }

        if(member.emailAddress != null && !member.emailAddress.isEmpty()){
            mEmailTextView.setText(member.emailAddress);
            mEmailLayout.setVisibility(View.VISIBLE);
        } else {
            mEmailLayout.setVisibility(View.GONE);
        }

        if(member.phoneNumber != null && !member.phoneNumber.isEmpty()){
            mPhoneTextView.setText(member.phoneNumber);
            mPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            mPhoneLayout.setVisibility(View.GONE);
        }

        if(member.address != null && !member.address.isEmpty()){
            mAddressTextView.setText(member.address);
            mAddressLayout.setVisibility(View.VISIBLE);
            // The second address line uses the same joining as the navigation query. For example
            // city "B", state "C" and zip "9" append a newline and "B C 9"; when all three are
            // empty the string is just the newline and nothing is appended.
            String city = "";
            if(member.city != null && !member.city.isEmpty()){
                city = member.city + " ";
            }

            String state = "";
            if(member.state != null && !member.state.isEmpty()){
                state = member.state + " ";
            }

            String zip = "";
            if(member.zipCode != null && !member.zipCode.isEmpty()){
                zip = member.zipCode;
            }

            String completeAdress = "\n" + (city + state + zip).trim();
            if(!completeAdress.equals("\n")){
                mAddressTextView.append(completeAdress);
            }
        } else {
            mAddressLayout.setVisibility(View.GONE);
        }

        // The website row is shown for any non-empty url; its click handler adds a scheme if the
        // url lacks one.
        if(member.url != null && !member.url.isEmpty()){
            mWebsiteTextView.setText(member.url);
            mWebsiteLayout.setVisibility(View.VISIBLE);
        } else {
            mWebsiteLayout.setVisibility(View.GONE);
        }


    }
}
