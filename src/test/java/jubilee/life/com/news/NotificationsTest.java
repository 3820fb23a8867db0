/*
 * Tests the notifications list that MainActivity's drawer opens, running against a stub server
 * whose Notices.held array the test swaps and restores. It follows one path: an empty answer shows
 * a toast and sets no adapter, and a pull-to-refresh fills the list once the server holds three
 * items. A tap then opens the detail web page, and an offline restart shows the cached list. The
 * web-page and network helpers come from InfotainmentTest, so the opened page is checked the same
 * way in both tests.
 */
package jubilee.life.com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import jubilee.life.com.Harness;
import jubilee.life.com.R;
import jubilee.life.com.activity.MainActivity;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import server.Notices;

public class NotificationsTest extends Harness {


    // Opens the drawer's Notifications item on a fresh MainActivity and returns the list.
    static ListView openNotifications() {
        // A fresh MainActivity is built on each call, and the drawer item is triggered through its
        // menu with performIdentifierAction instead of a touch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        // The list belongs to the screen the menu action shows, which may not be in place right
        // after the action, hence the wait.
        await(() -> main.findViewById(R.id.listViewNotification) != null);
        return main.findViewById(R.id.listViewNotification);
    }

    static String row(ListView list, int position, int id) {
        // Calling getView with a null convertView inflates a new row from the adapter, so no
        // measure or layout is needed to read it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNoneThenRefreshesOpensADetailPageAndComesFromTheCacheOffline() throws Exception {
        // The loaded flag is cleared so opening the list fetches from the server and does not
        // reuse an earlier answer.
        AppState.notificationsLoaded = false;
        com.google.gson.JsonArray held = Notices.held;
        try {
            // The server holds none: "0" says so and the list stays empty.
            Notices.held = new com.google.gson.JsonArray();
            ListView list = openNotifications();
            await(() -> "No new notifications".equals(ShadowToast.getTextOfLatestToast()));
            // No adapter is ever set when the answer is empty, so getAdapter stays null rather
            // than holding an empty one.
            assertNull(list.getAdapter());

            // Pull to refresh fetches again once the server holds notifications.
            Notices.held = held;
            SwipeRefreshLayout swipe = list.getRootView().findViewById(R.id.swipeRefreshLayout);
            // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
            // read by reflection and called, standing in for the pull gesture.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            assertEquals("New health card plans", row(list, 1, R.id.mainTextView));
            assertTrue(row(list, 1, R.id.subTextView).startsWith("Two new health card plans"));
            // The row's icon has a drawable set; only its presence is checked.
            assertNotNull(((android.widget.ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.imageView)).getDrawable());

            // A tap opens the web page of that notification's details, under its title.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            // performItemClick at position 1 with id 1 runs the list's item-click listener as a
            // tap would. The page it starts loads baseUrl + pagePath + "102" under that row's
            // title.
            String url = ApiUrls.baseUrl + ApiUrls.pagePath + "102";
            assertEquals("New health card plans @ " + url, InfotainmentTest.opened());
            // The same URL is fetched from the stub directly to confirm the detail page holds the
            // notification's full text.
            try (InputStream in = new URL(url).openStream()) {
                // The \A delimiter makes the Scanner return the whole stream as a single token.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("day-care procedures"));
            }

            // Offline, a new list is the cached answer, though the server now holds none.
            Notices.held = new com.google.gson.JsonArray();
            InfotainmentTest.network(null);
            ListView offline = openNotifications();
            // The server now holds none, yet three rows appear, so they come from the cache.
            await(() -> offline.getAdapter() != null && offline.getAdapter().getCount() == 3);
            assertEquals("Premium due reminder", row(offline, 0, R.id.mainTextView));
        } finally {
            Notices.held = held;
        }
    }
}
