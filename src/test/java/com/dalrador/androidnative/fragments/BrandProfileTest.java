/*
 * Signs in with the brand home enabled and checks the brand profile that HomeActivity shows. The
 * community's visibility flag and the tier's brand-profile feature are added to the server state
 * after the login form shows and before the sign-in is submitted. tabs() collects the shown
 * TabLayouts in depth-first order and waits until the requested index exists. waitForText waits on
 * Ui.withText. The first test reads the social tab's tweets and Facebook posts. The second removes
 * the brand profile so that loading fails, and checks that back then finishes home.
 */
package com.dalrador.androidnative.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Ui;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.LoginActivity;
import com.dalrador.androidnative.views.TweetView;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The brand profile as the home tab, with its social tab's Twitter and Facebook posts as the API
 * serves them.
 */
public class BrandProfileTest extends AppTest {

    /**
     * Walks the tree depth-first and adds each TabLayout in layout order without looking inside
     * it, so tab bars nested in a tab bar are not collected.
     */
    private static void tabLayouts(View view, List<TabLayout> found) {
        if (view instanceof TabLayout) {
            found.add((TabLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabLayouts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The index-th tab bar that shows, in layout order. */
    private static TabLayout tabs(Activity activity, int index) {
        // The list is rebuilt on every poll because bars may appear or hide between polls; hidden
        // bars are dropped, so index counts only bars that show.
        List<TabLayout> found = new ArrayList<>();
        waitFor("tab bar " + index, () -> {
            found.clear();
            tabLayouts(activity.getWindow().getDecorView(), found);
            found.removeIf(tabLayout -> !tabLayout.isShown());
            // Index 0 needs one visible bar and index 1 needs two.
            return found.size() > index;
        });
        // Returns the bar found by the last successful poll.
        return found.get(index);
    }

    private static void waitForText(Activity activity, String text) {
        waitFor("\"" + text + "\"", () -> Ui.withText(activity.getWindow().getDecorView(), text) != null);
    }

    @Test
    public void theSocialTabShowsTheCommunitysTweetsAndItsFacebookPosts() {
        // The community shows its brand home from the member's sign-in on (a guest's home is
        // another job's).
        server.find("tweets", 9003).add("entities", new JsonParser().parse("{\"media\": [{\"type\": \"photo\", \"media_url_https\": \""
                + server.origin() + "/media/tweet-9003.png\", \"sizes\": {\"large\": {\"w\": 1200, \"h\": 600}}}]}"));
        // By now tweet 9003 carries a photo entity on the fake server's media path, so its row has
        // an image to load.
        LoginActivity login = (LoginActivity) launch();
        waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        // Both the visibility flag and the tier feature are switched on before the sign-in is
        // submitted.
        server.state().getAsJsonObject("community").addProperty("is_brand_home_visible", true);
        server.state().getAsJsonObject("community").getAsJsonObject("tier").getAsJsonArray("features").add("brand-profile");
        ((EditText) login.findViewById(R.id.login_form_username_edit_text)).setText(ALICE);
        ((EditText) login.findViewById(R.id.login_form_password_edit_text)).setText(ALICE_PASSWORD);
        login.findViewById(R.id.email_sign_in_button).performClick();
        Activity home = next(HomeActivity.class);

        // The outer bar has two tabs, and the second of them is the social tab selected next.
        waitFor("the brand profile's tabs", () -> tabs(home, 0).getTabCount() == 2);
        tabs(home, 0).getTabAt(1).select();
        waitForText(home, "Race packets are ready for pick-up at the boathouse.");
        // Climbs from the tweet's text to its TweetView row and takes that row's media image.
        ImageView photo = Screens.ancestor(Ui.withText(home.getWindow().getDecorView(), "Race packets are ready for pick-up at the boathouse."), TweetView.class)
                .findViewById(R.id.tweet_post_media_image);
        // A non-null drawable on a shown view proves that the photo was loaded from the media URL.
        waitFor("the tweet's photo", () -> photo.isShown() && photo.getDrawable() != null);
        assertTrue(Ui.withText(home.getWindow().getDecorView(), "Thanks to everyone who ran the river mile today!") != null);
        assertTrue(Ui.withText(home.getWindow().getDecorView(), "Registration for the spring half marathon is open.") != null);

        // The second shown bar belongs to the social tab itself; its second tab lists the Facebook
        // posts.
        tabs(home, 1).getTabAt(1).select();
        waitForText(home, "Our winter training schedule is out.");
    }

    @Test
    public void backOnABrandHomeThatFailedToLoadClosesTheApp() {
        LoginActivity login = (LoginActivity) launch();
        waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        server.state().getAsJsonObject("community").addProperty("is_brand_home_visible", true);
        server.state().getAsJsonObject("community").getAsJsonObject("tier").getAsJsonArray("features").add("brand-profile");
        // Without its brand profile the server answers the layout with an error.
        server.state().remove("brand_profile");
        ((EditText) login.findViewById(R.id.login_form_username_edit_text)).setText(ALICE);
        ((EditText) login.findViewById(R.id.login_form_password_edit_text)).setText(ALICE_PASSWORD);
        login.findViewById(R.id.email_sign_in_button).performClick();
        Activity home = next(HomeActivity.class);
        // The failed brand profile shows its error toast on home.
        waitFor("the error", () -> home.getString(R.string.error_get_brand_profile).equals(latestToast()));

        // Back on the failed brand home must finish the activity rather than leave the member on
        // an empty screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
