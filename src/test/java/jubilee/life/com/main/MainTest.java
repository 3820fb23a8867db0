/*
 * Exercises the signed-in main screen: drawer navigation and the order in which back acts, invite
 * sharing, device-token registration and logout. It also covers the account, get-help, feedback
 * and favourites sections, and which page WebViewActivity loads. signedIn() seeds AppState the way
 * sign-in leaves it and waits for MainActivity's first fragment; open() picks a drawer item and
 * waits for the fragment with the given tag to have a view. Server-side effects are read back
 * through the stub server's Device collections and compared by count or membership. Because of
 * that, entries left by other tests do not break the assertions.
 */
package jubilee.life.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jubilee.life.com.Harness;
import jubilee.life.com.R;
import jubilee.life.com.WebViewActivity;
import jubilee.life.com.activity.GetHelpActivity;
import jubilee.life.com.activity.GetInsurance.GetInsuranceActivity;
import jubilee.life.com.activity.JubileeCards.JubileeCardsActivityFirst;
import jubilee.life.com.activity.Login_SignupActivity;
import jubilee.life.com.activity.MainActivity;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.EntertainmentNewsItem;
import jubilee.life.com.model.FavouriteItem;
import jubilee.life.com.model.InsuranceNewsItem;
import jubilee.life.com.storage.CallbackHelper;
import server.Device;
import server.StubServer;

public class MainTest extends Harness {


    // MainActivity as sign-in leaves it: signed in, no section index set.
    private static MainActivity signedIn() {
        // The -1 indices mean no tab, page or section was chosen, so MainActivity opens its
        // default section. A test that wants another sets tabIndex before building, as the drawer
        // test does at its end.
        AppState.loginStatus = 1;
        AppState.leftLoginScreen = 0;
        AppState.tabIndex = AppState.pageIndex = AppState.sectionIndex = -1;
        AppState.userName = "Ayesha Khan";
        AppState.email = "ayesha@mail.example";
        // "-1" is the no-saved-number value, the same value that logout and a failed call-back
        // request leave.
        AppState.callbackNumber = "-1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first fragment, added under MainActivity.fragmentTag, since it may be
        // committed after setup returns.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(MainActivity.fragmentTag) != null);
        return main;
    }

    private static View open(MainActivity main, int item, String tag) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Waits for both the fragment and its view, because a committed fragment may not have
        // created its view yet.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String title(android.app.Activity screen) {
        return text(screen.findViewById(R.id.title_text));
    }

    // The texts the toolbar shows.
    private static List<String> toolbarTexts(MainActivity main) {
        ViewGroup bar = main.findViewById(R.id.toolbar);
        List<String> texts = new ArrayList<>();
        // Only TextView children that are shown count, so the tests can require exactly one
        // visible title.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && bar.getChildAt(i).isShown()) texts.add(text(bar.getChildAt(i)));
        }
        return texts;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void drawerShowsEachSectionUnderItsTitleAndBackClosesThenGoesHomeThenLeaves() {
        MainActivity main = signedIn();
        assertEquals("MY POLICIES", title(main));
        // The three arrays are parallel: item i opens the fragment tagged tags[i] under the title
        // titles[i]. My policies comes last, so the loop ends back on that section.
        int[] items = {R.id.nav_claims, R.id.nav_notifications, R.id.nav_favourites, R.id.nav_account,
                R.id.nav_get_help, R.id.nav_feedback, R.id.nav_myPolicies};
        String[] tags = {"claims", "notifications", "favourite", "account", "gethelp", "feedback", "mypolicies"};
        String[] titles = {"CLAIMS", "NOTIFICATIONS", "FAVOURITES", "ACCOUNT", "GET HELP", "FEEDBACK", "MY POLICIES"};
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int i = 0; i < items.length; i++) {
            open(main, items[i], tags[i]);
            // Exactly one visible toolbar text, so no earlier section's title stays on screen.
            assertEquals(Collections.singletonList(titles[i]), toolbarTexts(main));
            assertTrue(nav.getMenu().findItem(items[i]).isChecked());
        }

        open(main, R.id.nav_feedback, "feedback");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens without animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        // Back starts a closing slide. Each pass advances the main looper by one 16 ms frame and
        // calls computeScroll, stopping once the drawer is closed or after 100 frames, about 1.6
        // s.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll(); // as each drawn frame does while the drawer slides shut
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // navIndex still holds 7 from opening feedback, so the first back only closed the drawer.
        assertEquals(7, MainActivity.navIndex);
        // With the drawer closed, back from a section returns to the home fragment under the MY
        // POLICIES title. Only a further back finishes the activity.
        main.onBackPressed();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
        assertEquals("MY POLICIES", title(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Setting tabIndex to 1 before building makes MainActivity open the fragment tagged
        // policies, titled CLAIMS, instead of the default.
        AppState.tabIndex = 1;
        MainActivity claims = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> claims.getSupportFragmentManager().findFragmentByTag("policies") != null);
        assertEquals("CLAIMS", title(claims));
    }

    @Test
    public void inviteSharesTheInviteTextTheServerHolds() {
        MainActivity main = signedIn();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_invite, 0);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The share intent is wrapped in a chooser, whose EXTRA_INTENT holds the ACTION_SEND
        // intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text must equal invite_text in the stub server's device data, so it came from the
        // server.
        assertEquals(StubServer.data("device").getAsJsonObject().get("invite_text").getAsString(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceTokenIsRegisteredWhenNewOrChangedAndNotSentAgainWhenStored() throws Exception {
        // Counts are taken relative to before, since Device.registrations may already hold this
        // token.
        String token = FirebaseInstanceId.getInstance().getToken();
        int before = Collections.frequency(Device.registrations, token);
        MainActivity first = signedIn();
        CallbackHelper store = new CallbackHelper(first);
        // Registration is complete once the token is saved under firebaseTokenPrefsKey.
        await(() -> token.equals(store.getData(first, AppState.firebaseTokenPrefsKey)));
        assertEquals(token, AppState.deviceId);
        assertEquals(before + 1, Collections.frequency(Device.registrations, token));

        // Clearing deviceId makes the second start set it again. The stored token still matches,
        // so this must happen without another registration.
        AppState.deviceId = null;
        signedIn();
        await(() -> token.equals(AppState.deviceId));
        // When nothing is sent there is no event to wait for, so the pause leaves room for a stray
        // request before the count is checked again.
        Thread.sleep(500);
        await(() -> true);
        assertEquals(before + 1, Collections.frequency(Device.registrations, token));

        // A different stored token counts as a change, so the third start registers again, making
        // before + 2.
        store.saveData(first, AppState.firebaseTokenPrefsKey, "an-older-token");
        signedIn();
        await(() -> token.equals(store.getData(first, AppState.firebaseTokenPrefsKey)));
        assertEquals(before + 2, Collections.frequency(Device.registrations, token));
        assertTrue(Device.devices.containsKey(token));
    }

    @Test
    public void logoutHidesSignedInItemsAndOpensSignInOnce() {
        MainActivity main = signedIn();
        // A saved number set here shows that logout resets it to "-1".
        AppState.callbackNumber = "03001234567";
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_logout).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        await(main::isFinishing);
        assertEquals(Login_SignupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second, empty get shows that sign-in was started only once.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, AppState.loginStatus);
        assertEquals("-1", AppState.callbackNumber);
        assertFalse(nav.getMenu().findItem(R.id.nav_myPolicies).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void accountShowsTheSignedInNameAndEmail() {
        MainActivity main = signedIn();
        View account = open(main, R.id.nav_account, "account");
        assertEquals("Ayesha Khan", text(account.findViewById(R.id.NameEditText)));
        assertEquals("ayesha@mail.example", text(account.findViewById(R.id.EmailEditText)));
    }

    @Test
    public void getHelpChecksTheNumberRequestsACallBackAndFillsItInNextTime() {
        MainActivity main = signedIn();
        View help = open(main, R.id.nav_get_help, "gethelp");
        EditText number = help.findViewById(R.id.numberkEditText);
        // With no saved number ("-1") the field starts empty.
        assertEquals("", number.getText().toString());
        number.setText("0300123456");
        help.findViewById(R.id.getcallback_btn).performClick();
        // 0300123456 has 10 digits and is rejected at once, with no request.
        assertEquals("Invalid contact number", ShadowToast.getTextOfLatestToast());

        number.setText("0300-123456");
        help.findViewById(R.id.getcallback_btn).performClick();
        // 0300-123456 gets past the immediate check, but the failure toast comes later and the
        // number is not saved.
        await(() -> "Error occurred please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-1", AppState.callbackNumber);

        number.setText("03001234567");
        help.findViewById(R.id.getcallback_btn).performClick();
        await(() -> "Your request has been forwarded successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Only a successful request saves the number, and the server records it.
        assertEquals("03001234567", AppState.callbackNumber);
        assertTrue(Device.callbacks.contains("03001234567"));

        // the purchase flows' and sign-up's screen fills in the saved number and sends it the same way
        GetHelpActivity screen = Robolectric.buildActivity(GetHelpActivity.class).setup().get();
        assertEquals("GET HELP", title(screen));
        assertEquals("03001234567", text(screen.findViewById(R.id.numberkEditText)));
        // Clears earlier toasts, so the wait can't be met by the message left from the fragment's
        // request.
        ShadowToast.reset();
        screen.findViewById(R.id.getcallback_btn).performClick();
        await(() -> "Your request has been forwarded successfully.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackNeedsARatingThenPostsTheStarsAndText() {
        MainActivity main = signedIn();
        View feedback = open(main, R.id.nav_feedback, "feedback");
        View submit = feedback.findViewById(R.id.submitbtn);
        // Submit starts disabled, but performClick still runs its listener, which shows the rating
        // prompt.
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals("Please choose a rating and Enter text.", ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.fourthStarImageView).performClick();
        assertTrue(submit.isEnabled());
        int[] stars = {R.id.firstStarImageView, R.id.secondStarImageView, R.id.thirdStarImageView,
                R.id.fourthStarImageView, R.id.fifthStarImageView};
        for (int i = 0; i < stars.length; i++) {
            ImageView star = feedback.findViewById(stars[i]);
            // Choosing the fourth star turns stars 1 to 4 pink and leaves the fifth grey.
            // getCreatedFromResId tells which drawable each image was set from.
            assertEquals(i < 4 ? R.drawable.feedback_star_pink : R.drawable.feedback_star_grey,
                    shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        ((EditText) feedback.findViewById(R.id.feedbackEditText)).setText("Quick claims");
        submit.performClick();
        await(() -> "Thank you for your valuable Feedback".equals(ShadowToast.getTextOfLatestToast()));
        // Feedback is recorded as rating|text|deviceId, so the leading 4 confirms the fourth star
        // was sent as the rating.
        assertTrue(Device.feedback.contains("4|Quick claims|" + AppState.deviceId));
    }

    private static FavouriteItem favourite(String id, String title, String type, String value) {
        FavouriteItem item = new FavouriteItem();
        item.id = id;
        item.title = title;
        item.type = type;
        item.value = value;
        return item;
    }

    @Test
    public void favouritesListsTheSavedOnesRemovesAndOpensEachByType() {
        MainActivity main = signedIn();
        CallbackHelper store = new CallbackHelper(main);
        // Types "0", "1" and "2" open insurance, cards and a web page in the loop below. The
        // values 2 and 1 end up in selectedPosition and planIndex.
        store.saveFavourites(main, new ArrayList<>(Arrays.asList(favourite("p2", "Family plan", "0", "2"),
                favourite("c1", "Gold card", "1", "1"), favourite("n9", "Claims made simple", "2", "-1"),
                favourite("n4", "Old news", "2", "-1"))));
        View section = open(main, R.id.nav_favourites, "favourite");
        ListView list = section.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());

        // Removing the last row updates both the shown list and the stored favourites.
        row(list, 3).findViewById(R.id.remove_btn).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, store.getFavourites(main).size());

        String[] opened = {GetInsuranceActivity.class.getName(), JubileeCardsActivityFirst.class.getName(),
                WebViewActivity.class.getName()};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            // Rows follow the order of AppState.favoriteList.
            assertEquals(AppState.favoriteList.get(i).title, text(row.findViewById(R.id.textView)));
            row.findViewById(R.id.titleLinearLayout).performClick();
            assertEquals(opened[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(2, AppState.selectedPosition);
        assertEquals(1, AppState.planIndex);

        // The web-page favourite n9 loads the page path plus its id, under its title.
        assertPage("Claims made simple", ApiUrls.baseUrl + ApiUrls.pagePath + "n9");

        // Saving an empty list and then switching away and back rebuilds the section, which now
        // shows the no-records layout.
        store.saveFavourites(main, new ArrayList<>());
        open(main, R.id.nav_myPolicies, "mypolicies");
        View empty = open(main, R.id.nav_favourites, "favourite");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noRecordsLayout).getVisibility());
    }

    private static View row(ListView list, int position) {
        // Rows exist only once the ListView lays them out, so this waits until every adapter item
        // has a child view. getChildAt then indexes by position.
        await(() -> list.getChildCount() == list.getAdapter().getCount());
        return list.getChildAt(position);
    }

    @Test
    public void webViewShowsThePageOfEachOpenerInTurn() {
        InsuranceNewsItem insurance = new InsuranceNewsItem();
        insurance.id = "12";
        insurance.title = "Takaful explained";
        AppState.insuranceNews = new ArrayList<>(Collections.singletonList(insurance));
        EntertainmentNewsItem sport = new EntertainmentNewsItem();
        sport.title = "Cup final tonight";
        sport.url = "https://news.example/cup-final";
        AppState.entertainmentNews = new ArrayList<>(Collections.singletonList(sport));

        // The opener flags are set one after another and never cleared, so each assertion covers
        // the page chosen while every earlier flag is still set.
        AppState.openedFromNotification = true;
        AppState.selectedTitle = "Premium due";
        AppState.selectedUrl = ApiUrls.baseUrl + ApiUrls.pagePath + "3";
        assertPage("Premium due", ApiUrls.baseUrl + ApiUrls.pagePath + "3");

        AppState.openedFromInsurance = true;
        AppState.insurancePosition = 0;
        assertPage("Takaful explained", ApiUrls.baseUrl + ApiUrls.pagePath + "12");

        AppState.openWebFromEntertainment = false;
        AppState.entertainmentPosition = 0;
        assertPage("Cup final tonight", "https://news.example/cup-final");
    }

    private static void assertPage(String title, String url) {
        // Each call builds a new WebViewActivity, so the AppState values must be set before
        // calling.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals(title, title(page));
        // The shadow WebView records the last URL the activity loaded.
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
