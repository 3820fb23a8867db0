/*
 * Robolectric tests for the infotainment screen's two tabs, run against a stub server whose news
 * arrays (News.insurance) and routes (StubServer.routes) a test may swap out, restoring them in a
 * finally block. The helpers find a tab's list once its adapter is set, lay the list out so its
 * row views exist, and read back the web page a tap started. Other helpers switch the shadowed
 * connectivity and make one route throw while a single screen sets up. The news lists, loaded
 * flags and favourites are static AppState fields, so every test calls reset first. Clearing a
 * loaded flag makes the next screen fetch again instead of reusing the in-memory list.
 */
package jubilee.life.com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jubilee.life.com.Harness;
import jubilee.life.com.R;
import jubilee.life.com.WebViewActivity;
import jubilee.life.com.activity.InfotainmentActivity;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.FavouriteItem;
import jubilee.life.com.storage.CallbackHelper;
import server.News;
import server.StubServer;

public class InfotainmentTest extends Harness {


    // The list of the tab at page (0 insurance news, 1 entertainment news) once it shows rows.
    static ListView tab(InfotainmentActivity screen, int page) {
        // A one-element array lets the lambda assign the list it finds, because a captured local
        // must be effectively final.
        ListView[] list = new ListView[1];
        await(() -> {
            // Every attached fragment is scanned on each poll, since the pager may attach them
            // after setup. Page 0 matches InsuranceNewsFragment and any other page matches
            // EntertainmentNewsFragment.
            for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                boolean wanted = page == 0 ? f instanceof InsuranceNewsFragment : f instanceof EntertainmentNewsFragment;
                if (wanted && f.getView() != null) list[0] = f.getView().findViewById(R.id.listView);
            }
            // The list's view exists before its data does, so the wait also requires an adapter;
            // without it a caller could count zero rows.
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    static View row(ListView list, int position) {
        // A ListView creates child views only during layout, so a fixed 1080x1920 measure and
        // layout is what makes getChildAt return rows. Position counts laid-out children from the
        // top, so only rows that fit in that height can be reached.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Puts the device on the given network (null: none) and returns the one it was on.
    static NetworkInfo network(NetworkInfo info) {
        // The previous network is returned so the caller can put it back. Passing null makes
        // getActiveNetworkInfo report no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    // The web page the last tap started: its title and the address it loads.
    static String opened() {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the
        // activity started after it. If nothing was started, started is null and the next line
        // throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The page is built from the very intent the tap produced, so its title and loaded URL are
        // what the app sent. The result looks like "Five questions to ask before naming a nominee
        // @ " followed by baseUrl + pagePath + "202".
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        return text(page.findViewById(android.R.id.content), R.id.title_text) + " @ "
                + shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    // The shop's answer on route fails while the screen opens; the list it shows is returned.
    static ListView failing(String route, int page) {
        // The current handler is kept so the finally block can restore it even when tab times out
        // or throws; without this, later tests would meet the throwing route.
        StubServer.Route answer = StubServer.routes.get(route);
        StubServer.routes.put(route, request -> {
            throw new IllegalStateException("shop down");
        });
        try {
            // tab returns only once an adapter is set, so the list returned shows what the screen
            // fell back to while its request failed.
            return tab(Robolectric.buildActivity(InfotainmentActivity.class).setup().get(), page);
        } finally {
            StubServer.routes.put(route, answer);
        }
    }

    /**
     * These fields are static, so without this reset one test's news, loaded flags and favourites
     * would carry into the next.
     */
    static void reset() {
        AppState.insuranceNews.clear();
        AppState.entertainmentNews.clear();
        AppState.insuranceNewsLoaded = AppState.entertainmentNewsLoaded = false;
        AppState.favoriteList = new ArrayList<>();
    }

    @Test
    public void insuranceNewsListsOpensAnItemShowsTheEmptyViewAndComesFromTheCacheOffline() {
        reset();
        // The fixture array is held so the finally block can restore it, since the test replaces
        // it with empty arrays twice.
        JsonArray held = News.insurance;
        try {
            // Nothing to show: the empty view says so.
            News.insurance = new JsonArray();
            InfotainmentActivity empty = Robolectric.buildActivity(InfotainmentActivity.class).setup().get();
            // With no items, the layout linearlayoutToHide turns visible, and that is the check
            // that the screen shows its empty state.
            await(() -> empty.findViewById(R.id.linearlayoutToHide).getVisibility() == View.VISIBLE);

            News.insurance = held;
            InfotainmentActivity screen = Robolectric.buildActivity(InfotainmentActivity.class).setup().get();
            ListView list = tab(screen, 0);
            // The stub's fixture holds three insurance items, so the adapter should count three
            // and the empty layout should be gone.
            assertEquals(3, list.getAdapter().getCount());
            assertEquals(View.GONE, screen.findViewById(R.id.linearlayoutToHide).getVisibility());
            View second = row(list, 1);
            assertEquals("Five questions to ask before naming a nominee", text(second, R.id.textView));
            awaitServedPicture(second.findViewById(R.id.imageView));
            assertEquals("Infotainment", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());

            // The tap lands on the row's R.id.linear layout. The page opened carries the item's
            // title and loads baseUrl + pagePath + the item id "202".
            second.findViewById(R.id.linear).performClick();
            assertEquals("Five questions to ask before naming a nominee @ " + ApiUrls.baseUrl + ApiUrls.pagePath + "202", opened());

            // Offline, the next screen (of a new process) shows the cached answer, though the shop now holds none.
            AppState.insuranceNewsLoaded = false;
            News.insurance = new JsonArray();
            // The flag is cleared and the stub emptied, so only a stored copy from the earlier
            // fetch can fill this list while the device is offline.
            NetworkInfo on = network(null);
            ListView cached = tab(Robolectric.buildActivity(InfotainmentActivity.class).setup().get(), 0);
            // The third row's title matches the earlier fetch, though the stub now returns
            // nothing.
            assertEquals("How a critical illness rider works", text(row(cached, 2), R.id.textView));
            // Back online with those items held, and when the shop fails, the cache still shows.
            network(on);
            assertEquals(3, tab(Robolectric.buildActivity(InfotainmentActivity.class).setup().get(), 0).getAdapter().getCount());
            // The in-memory list is emptied before the route fails, so the three rows can only
            // come from the stored cache.
            AppState.insuranceNews.clear();
            assertEquals(3, failing("insurance_news", 0).getAdapter().getCount());
        } finally {
            // The fixture is restored so other tests that use News.insurance see the full array
            // again.
            News.insurance = held;
        }
    }

    @Test
    public void eachRowsStarAddsAndRemovesItsOwnFavourite() {
        reset();
        // Saved earlier, twice: the third item.
        for (int i = 0; i < 2; i++) {
            // Two identical entries with id 203 and type "2" are stored for the third row's item,
            // so the test can check that the star removes every copy.
            FavouriteItem saved = new FavouriteItem();
            saved.id = "203";
            saved.type = "2";
            AppState.favoriteList.add(saved);
        }
        InfotainmentActivity screen = Robolectric.buildActivity(InfotainmentActivity.class).setup().get();
        ListView list = tab(screen, 0);
        // The favourites are read back through CallbackHelper, not from AppState, so the checks
        // cover what the stars stored.
        CallbackHelper store = new CallbackHelper(screen);

        View first = row(list, 0).findViewById(R.id.add_to_favorites_floatingBtn);
        View second = row(list, 1).findViewById(R.id.add_to_favorites_floatingBtn);
        View third = row(list, 2).findViewById(R.id.add_to_favorites_floatingBtn);
        // The first two taps add the first and second rows' items to the two saved copies, giving
        // 4. The entry added last, at index 3, is the second row's item 202.
        first.performClick();
        second.performClick();
        assertEquals(4, store.getFavourites(screen).size());
        FavouriteItem added = store.getFavourites(screen).get(3);
        assertEquals("202 Five questions to ask before naming a nominee 2", added.id + " " + added.title + " " + added.type);
        // A stored item's star switches to the filled drawable, read back through the shadow's
        // creating resource id.
        assertEquals(R.drawable.feedback_star_pink_filled, shadowOf(((ImageView) second).getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) second).getImageTintList()); // the star shows in its own colours

        // Off again on the first row only; the third row's star removes every copy of it.
        first.performClick();
        // The first row is switched off again and the third row is tapped twice. Afterwards only
        // 202 is stored, so no copy of 203 remains and the first row's item is gone.
        third.performClick();
        third.performClick();
        assertEquals(1, store.getFavourites(screen).size());
        assertEquals("202", store.getFavourites(screen).get(0).id);
        assertEquals(R.drawable.feedback_star_pink, shadowOf(((ImageView) first).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.feedback_star_pink_filled, shadowOf(((ImageView) second).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void entertainmentNewsShowsTheSourcesCardsOpensOneAndARefillHasNoDuplicates() {
        reset();
        InfotainmentActivity screen = Robolectric.buildActivity(InfotainmentActivity.class).setup().get();
        ListView list = tab(screen, 1);
        // The stubbed source returns two articles, so the adapter counts two cards.
        assertEquals(2, list.getAdapter().getCount());
        View card = row(list, 0);
        assertEquals("Late winner settles the cup tie", text(card, R.id.titleTV));
        assertEquals("A stoppage-time header sends the holders through to the quarter-finals.", text(card, R.id.descriptionTV));
        assertEquals("2024-03-02", text(card, R.id.publishedTV));
        assertEquals("BBC Sport", text(card, R.id.sourceTV));

        // Each card opens its own article link under its headline, not a page on the app's base
        // URL.
        row(list, 1).findViewById(R.id.cardView).performClick();
        assertEquals("Opening pair share century stand @ https://sport.example/cricket/century-stand", opened());

        // A start offline fills the list from the cache; back online, the fetch refills it.
        AppState.entertainmentNewsLoaded = false;
        // The loaded flag is cleared and the device taken offline, so this screen's two cards come
        // from the cache.
        NetworkInfo on = network(null);
        assertEquals(2, tab(Robolectric.buildActivity(InfotainmentActivity.class).setup().get(), 1).getAdapter().getCount());
        network(on);
        // Back online, a new screen fetches again; the wait on the flag makes sure the fetch
        // finished before the list is counted.
        tab(Robolectric.buildActivity(InfotainmentActivity.class).setup().get(), 1);
        await(() -> AppState.entertainmentNewsLoaded);
        // The count stays at 2 after the refill, so the fetched items replaced the cached ones
        // rather than being appended to them.
        assertEquals(2, AppState.entertainmentNews.size());
        assertEquals("2024-03-01", AppState.entertainmentNews.get(1).publishedAt);

        // When the source fails, the cache shows.
        AppState.entertainmentNewsLoaded = false;
        AppState.entertainmentNews.clear();
        // The in-memory list and the flag are cleared and the top-headlines route throws, so the
        // two cards can only come from the stored cache.
        assertEquals(2, failing("top-headlines", 1).getAdapter().getCount());
    }
}
