/*
 * Robolectric tests for a signed-in user's policy list and the five-tab PolicyOverViewActivity,
 * run against a stub portal reached over HTTP at ApiUrls. Every test calls signIn first. signIn
 * fetches a real token from the stub and sets the AppState fields the screens read, clearing the
 * policy cache so nothing carries over. The helpers open MainActivity's "mypolicies" fragment, tap
 * View Details, and build the started activity from its intent. They find each tab's fragment by
 * the ViewPager's fragment tag and read rows by inflating them from the adapter. Tests swap
 * StubServer routes for throwing ones and restore them in finally blocks. A token the stub never
 * issued makes the portal answer [], which shows what comes from the cache.
 */
package jubilee.life.com.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import jubilee.life.com.Harness;
import jubilee.life.com.Payment_WebView;
import jubilee.life.com.R;
import jubilee.life.com.activity.MainActivity;
import jubilee.life.com.activity.PolicyOverViewActivity;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.storage.CallbackHelper;
import server.StubServer;

public class PoliciesTest extends Harness {

    /**
     * The same email is posted to the token URL, set on AppState and saved under
     * AppState.emailKey, so all three agree.
     */
    private static final String EMAIL = "ayesha@mail.example";
    /**
     * Set by openMyPolicies. openDetails and assertEachTabSaysItFailed take the started intent
     * from its shadow, so a list must be opened first.
     */
    private MainActivity main;

    // What sign-in leaves behind: the portal's token for the account, the signed-in flag and the saved email.
    private static void signIn() throws Exception {
        // The form body is written to the connection, and with doOutput set, HttpURLConnection
        // sends it as a POST. The reply is a JSON array whose first object holds the token; an
        // empty array makes getJSONObject(0) throw and fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.tokenUrl).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("email=" + URLEncoder.encode(EMAIL, "UTF-8") + "&password=ayesha-pass1").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            AppState.authToken = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject(0).getString("token");
        }
        AppState.email = EMAIL;
        AppState.loginStatus = 1;
        Context context = RuntimeEnvironment.getApplication();
        new CallbackHelper(context).saveData(context, AppState.emailKey, EMAIL);
        // Policy details cached by an earlier test would otherwise answer in place of the portal.
        AppState.policyCache.clear();
        AppState.tabIndex = AppState.pageIndex = AppState.sectionIndex = -1;
    }

    private Fragment openMyPolicies() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is added under the tag "mypolicies" and may not be findable right after
        // setup, hence the wait.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("mypolicies") != null);
        return main.getSupportFragmentManager().findFragmentByTag("mypolicies");
    }

    private ListView listedPolicies() {
        ListView list = openMyPolicies().getView().findViewById(R.id.listView);
        // The stub account holds two policies. getChildCount counts rows the list has laid out, so
        // the wait ends only once both rows are drawn.
        await(() -> list.getChildCount() == 2);
        return list;
    }

    // "View Details" on a row, then the screen it starts
    private PolicyOverViewActivity openDetails(ListView list, int row) {
        // The tap starts PolicyOverViewActivity through main. Its intent is taken from main's
        // shadow, so the details screen gets the same extras the app passed.
        list.getChildAt(row).findViewById(R.id.ViewDetailsTextView).performClick();
        PolicyOverViewActivity details = Robolectric.buildActivity(PolicyOverViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // A filled total on the first tab is taken as the sign that its fetch finished, before the
        // caller reads other fields.
        await(() -> text(tab(details, 0), R.id.totalclaTextView).length() > 0);
        return details;
    }

    private static View tab(PolicyOverViewActivity details, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". A tab
        // whose fragment has not been created yet gives null here, so callers select a tab before
        // reading it.
        return details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private static View select(PolicyOverViewActivity details, int position) {
        ((TabLayout) details.findViewById(R.id.tabs)).getTabAt(position).select();
        return tab(details, position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(View page, int position) {
        ListView list = page.findViewById(R.id.listView);
        // Rows are inflated straight from the adapter with no convertView, so rows below the
        // visible part of the list can still be read.
        return list.getAdapter().getView(position, null, list);
    }

    private static void awaitRows(View page, int count) {
        ListView list = page.findViewById(R.id.listView);
        // All three conditions are needed: a tab sets its adapter and shows its list only after
        // its reply arrives.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    @Test
    public void myPoliciesListsTheHoldersPoliciesAndPullToRefreshFetchesThemAgain() throws Exception {
        signIn();
        ListView list = listedPolicies();
        View first = list.getChildAt(0);
        // These values are the stub's first policy as the row formats them, with prefixes and a
        // grouped sum with a currency suffix.
        assertEquals("Policy#: 1001234567", text(first, R.id.policiyNumberTextView));
        assertEquals("Smart Saver Plan", text(first, R.id.titleTextView));
        assertEquals("Date Issued: 15/02/2019", text(first, R.id.dateIssuedTextView));
        assertEquals("Sum Assured: 1,500,000.00 PKR", text(first, R.id.sumAssuredTextView));
        assertEquals("Policy#: 1007654321", text(list.getChildAt(1), R.id.policiyNumberTextView));

        // The old adapter is kept so the wait can require a new instance, proving the refresh set
        // a new adapter and did not just leave the first one in place.
        ListAdapter shown = list.getAdapter();
        refresh(main.getSupportFragmentManager().findFragmentByTag("mypolicies"));
        await(() -> list.getAdapter() != shown && list.getAdapter().getCount() == 2);
    }

    // The pull gesture ends in the layout's refresh listener.
    private static void refresh(Fragment myPolicies) throws Exception {
        SwipeRefreshLayout swipe = myPolicies.getView().findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection; calling onRefresh stands in for the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The wait ends once the spinner stops, so the caller checks the list only after the
        // refresh is done.
        await(() -> !swipe.isRefreshing());
    }

    @Test
    public void myPoliciesWithoutATokenOrAConnectionSaysSo() throws Exception {
        signIn();
        // With a null token the screen shows the same "No Internet Connection" toast as with no
        // network.
        AppState.authToken = null;
        Fragment myPolicies = openMyPolicies();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        // Signing in again restores the token, so the second toast can only come from the missing
        // network.
        signIn();
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Clearing the toasts first means the assert sees the refresh's toast, not the one left
        // from opening the screen.
        ShadowToast.reset();
        refresh(myPolicies);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Neither the tokenless open nor the offline refresh set an adapter, so the list still has
        // none.
        assertNull(((ListView) myPolicies.getView().findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void viewDetailsShowsThePolicyInFiveTabsFetchedFromThePortal() throws Exception {
        signIn();
        ListView list = listedPolicies();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is captured while the details load, and the finally block restores it
        // even if openDetails fails, so later output is not lost.
        System.setOut(new PrintStream(log, true));
        PolicyOverViewActivity details;
        try {
            details = openDetails(list, 0);
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString().contains("4210112345671")); // the holder's CNIC stays out of the log
        TabLayout tabs = details.findViewById(R.id.tabs);
        // Five tabs; index 4 is the deposits tab, which shows its label.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Premium Deposits", tabs.getTabAt(4).getText().toString());

        View basic = tab(details, 0);
        assertEquals("(1001234567)", text(basic, R.id.policiyNumberTextView));
        assertEquals("Ayesha Khan", text(basic, R.id.lifeAssuredTextView));
        assertEquals("Imran Ali", text(basic, R.id.servicePersonTextView));
        assertEquals("55,001.00", text(basic, R.id.totalPremiunDepositTextView));
        assertEquals("5,000.00", text(basic, R.id.totalAdhocTextView));
        assertEquals("10,000.00", text(basic, R.id.totalAmountwithDrawalTextView));
        RecyclerView funds = basic.findViewById(R.id.listView);
        // The funds RecyclerView is filled after its reply arrives, so the two rows are awaited
        // before the second fund is read.
        await(() -> funds.getChildCount() == 2);
        assertEquals("Growth Fund", text(funds.getChildAt(1), R.id.fundIdTextView));
        assertEquals("31200.00", text(funds.getChildAt(1), R.id.fundValueTextView));

        View overview = select(details, 1);
        await(() -> text(overview, R.id.policyNoTextView).length() > 0);
        assertEquals("Smart Saver Plan", text(overview, R.id.basicPlanNameTextView));
        assertEquals("1,500,000.00", text(overview, R.id.basicSumAssuredTextView));
        assertEquals("25,000.50", text(overview, R.id.policyPremiumTextView));
        assertEquals("15/02/2024", text(overview, R.id.lastPremiumPaidDateTextView));
        // The first policy has no second life assured, so both the name and its label are hidden;
        // the second policy shows them.
        assertEquals(View.GONE, overview.findViewById(R.id.lifeAssured2TextView).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.lifeAssuredTextViewLabel).getVisibility());

        View benefits = select(details, 2);
        awaitRows(benefits, 2);
        assertEquals("Family Income Benefit", text(row(benefits, 1), R.id.benefitTV));
        assertEquals("250,000.50", text(row(benefits, 1), R.id.benefitAmountTV));

        View nominees = select(details, 3);
        awaitRows(nominees, 2);
        assertEquals("Sara Khan", text(row(nominees, 0), R.id.nameTV));
        assertEquals("60%", text(row(nominees, 0), R.id.shareTV));
        // The second nominee's age field is hidden rather than shown empty.
        assertEquals(View.GONE, row(nominees, 1).findViewById(R.id.ageTV).getVisibility());

        View deposits = select(details, 4);
        awaitRows(deposits, 3);
        assertEquals("PR-1002", text(row(deposits, 1), R.id.prNOTV));
        assertEquals("5,000.00", text(row(deposits, 1), R.id.amountTV));
        // A deposit without an instrument number hides that field.
        assertEquals(View.GONE, row(deposits, 1).findViewById(R.id.instrnNOTV).getVisibility());
    }

    @Test
    public void aSecondPolicyShowsItsOwnDataAndEachIsThenShownFromItsOwnCache() throws Exception {
        signIn();
        ListView list = listedPolicies();
        PolicyOverViewActivity first = openDetails(list, 0);
        // Every tab of the first policy is opened and loaded here, so each reply can be cached
        // under that policy.
        View firstOverview = select(first, 1);
        await(() -> text(firstOverview, R.id.policyNoTextView).length() > 0);
        awaitRows(select(first, 2), 2);
        awaitRows(select(first, 3), 2);
        awaitRows(select(first, 4), 3);

        PolicyOverViewActivity second = openDetails(list, 1);
        assertEquals("(1007654321)", text(tab(second, 0), R.id.policiyNumberTextView));
        View overview = select(second, 1);
        await(() -> text(overview, R.id.policyNoTextView).equals("1007654321"));
        assertEquals("Hamza Khan", text(overview, R.id.lifeAssured2TextView));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.lifeAssuredTextViewLabel).getVisibility());
        View benefits = select(second, 2);
        // The second policy has no benefits, so the tab shows its empty text and animation instead
        // of rows.
        await(() -> benefits.findViewById(R.id.noBenefitsTextView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, benefits.findViewById(R.id.empty_animationView).getVisibility());
        awaitRows(select(second, 3), 1);
        awaitRows(select(second, 4), 1);
        assertEquals("PR-2001", text(row(tab(second, 4), 0), R.id.prNOTV));

        // A token the portal never issued gets [] for every call: what shows now comes from the cache.
        AppState.authToken = "not-issued";
        // With a token the portal never issued, it answers [] to every call. The same two fund
        // rows, two benefits, two nominees and three deposits as before can only come from the
        // first policy's cache.
        PolicyOverViewActivity again = openDetails(list, 0);
        assertEquals("(1001234567)", text(tab(again, 0), R.id.policiyNumberTextView));
        assertEquals(2, ((RecyclerView) tab(again, 0).findViewById(R.id.listView)).getAdapter().getItemCount());
        assertEquals("1001234567", text(select(again, 1), R.id.policyNoTextView));
        awaitRows(select(again, 2), 2);
        awaitRows(select(again, 3), 2);
        awaitRows(select(again, 4), 3);
        // The first deposit row holds the first policy's receipt again, not the second policy's,
        // so the cache is kept per policy.
        assertEquals("PR-1001", text(row(tab(again, 4), 0), R.id.prNOTV));
    }

    @Test
    public void aLateReplyForAPolicyLeftBehindIsNeitherShownNorCachedUnderTheNextOne() throws Exception {
        signIn();
        ListView list = listedPolicies();
        // The first policy's overview tab is selected. While its PolicyOverview request is under
        // way, the second row's View Details is tapped.
        leaveWhileAsking(() -> select(openDetails(list, 0), 1),
                () -> list.getChildAt(1).findViewById(R.id.ViewDetailsTextView).performClick(), "PolicyOverview");
        // No cache entry exists for the second policy number, so the late reply for the first
        // policy was not stored under it.
        assertNull(AppState.policyCache.get("1007654321"));

        View overview = select(openDetails(list, 1), 1);
        await(() -> text(overview, R.id.policyNoTextView).length() > 0);
        // The second policy's overview shows its own number, not the first policy's late reply.
        assertEquals("1007654321", text(overview, R.id.policyNoTextView));
    }

    @Test
    public void repliesArrivingAfterTheScreenWasLeftAreIgnored() throws Exception {
        signIn();
        ListView list = listedPolicies();
        list.getChildAt(0).findViewById(R.id.ViewDetailsTextView).performClick();
        ActivityController<PolicyOverViewActivity> details =
                Robolectric.buildActivity(PolicyOverViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The first tab must have loaded before the token is spoiled, so only the later tabs'
        // requests get [].
        await(() -> text(tab(details.get(), 0), R.id.totalclaTextView).length() > 0);
        AppState.authToken = "not-issued"; // the portal answers [] to every call
        // Tabs 1 to 4 are selected, and the activity is paused, stopped and destroyed while the
        // benefits, nominees and deposits requests named here are under way.
        leaveWhileAsking(() -> {
            for (int position = 1; position <= 4; position++) select(details.get(), position);
        }, () -> details.pause().stop().destroy(), "GetPolicyBenefits", "GetPolicyNominees", "GetPolicy_Prem_Deposit");

        // the policies list, left before its request fails
        signIn();
        StubServer.Route policies = StubServer.routes.get("GetEmail_Poldetail");
        StubServer.routes.put("GetEmail_Poldetail", request -> {
            throw new IllegalStateException("portal down");
        });
        // The controller is only built here; setup runs inside leaveWhileAsking, so the screen is
        // destroyed while the failing list request is under way.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        try {
            leaveWhileAsking(screen::setup, () -> screen.pause().stop().destroy(), "GetEmail_Poldetail");
        } finally {
            // The list route is restored even if the run throws, so later tests get the stub's
            // policies.
            StubServer.routes.put("GetEmail_Poldetail", policies);
        }
    }

    @Test
    public void aFailingPortalMakesEachTabSaySo() throws Exception {
        signIn();
        ListView list = listedPolicies();
        // The original handlers are kept in the map so they can be restored both mid-test and in
        // the finally block.
        Map<String, StubServer.Route> kept = new HashMap<>();
        for (String route : new String[]{"PolicyOverview", "GetPolicyBenefits", "GetPolicyNominees", "GetPolicy_Prem_Deposit"}) {
            kept.put(route, StubServer.routes.get(route));
            StubServer.routes.put(route, request -> {
                throw new IllegalStateException("portal down");
            });
        }
        try {
            // With all four routes throwing, every tab from 1 to 4 must show the failure toast.
            assertEachTabSaysItFailed(list, 1);
            // a deposit whose amount is no number stops that tab the same way
            StubServer.routes.putAll(kept);
            // Only the deposits route is replaced; its one entry has an empty amount, so tabs 1 to
            // 3 load and only tab 4 fails.
            StubServer.routes.put("GetPolicy_Prem_Deposit", request -> "[{\"pR_NO\":\"PR-9\",\"coL_DATE\":\"01/01/2024\","
                    + "\"premiuM_TYPE\":\"Regular\",\"modE_OF_PAYMENT\":\"Cash\",\"instrumenT_NO\":\"\",\"instrumenT_DATE\":\"\","
                    + "\"instrumenT_STATUS\":\"\",\"statuS_DATE\":\"\",\"amount\":\"\"}]");
            assertEachTabSaysItFailed(list, 4);
        } finally {
            // Restoring here again covers a failure thrown before the mid-test restore.
            StubServer.routes.putAll(kept);
        }
    }

    // Opens the first policy; each tab from first to 4, once shown, says that its data could not be had.
    private void assertEachTabSaysItFailed(ListView list, int first) {
        // Each call opens a new details screen for the first policy, so earlier screens' tabs do
        // not affect the checks.
        list.getChildAt(0).findViewById(R.id.ViewDetailsTextView).performClick();
        PolicyOverViewActivity details = Robolectric.buildActivity(PolicyOverViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        for (int position = 1; position <= 4; position++) {
            // Toasts are cleared before each tab, so an awaited toast comes from that tab alone.
            // Tabs before first are selected but not checked.
            ShadowToast.reset();
            select(details, position);
            if (position >= first) await(() -> "Unable to load data please try again.".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void theRenewalButtonWaitsForTheOverviewThenOpensThePaymentPageForThePremium() throws Exception {
        signIn();
        PolicyOverViewActivity details = openDetails(listedPolicies(), 0);
        View overview = select(details, 1);
        View pay = overview.findViewById(R.id.paymentButton);
        // Before the overview has loaded, the button only shows a wait toast and starts nothing.
        pay.performClick();
        assertEquals("Please wait while we load your details", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        await(() -> text(overview, R.id.policyPremiumTextView).length() > 0);
        pay.performClick();
        // Once the premium is shown, the tap sets AppState.paymentMethod to 5 before starting
        // Payment_WebView.
        assertEquals(5, AppState.paymentMethod);
        Payment_WebView page = Robolectric.buildActivity(Payment_WebView.class, shadowOf(details).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.pdwebView);
        // The overview shows a premium of 25,000.50, yet the loaded URL carries amount=25000 after
        // the policy number, so the fraction is dropped and no grouping commas appear.
        assertEquals(ApiUrls.renewalPaymentUrl + "1001234567&amount=25000", shadowOf(web).getLastLoadedUrl());
    }
}
