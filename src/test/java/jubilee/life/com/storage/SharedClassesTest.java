/*
 * Checks two shared helpers under Robolectric. The first test saves an email and a favourite
 * through one CallbackHelper and reads them back through a second one. It then scans the raw
 * preferences file for plain text. The second test turns the active network off under
 * NetworkUtils' connection checks and feeds its email check good and bad input.
 */
package jubilee.life.com.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jubilee.life.com.Harness;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.FavouriteItem;
import jubilee.life.com.utils.NetworkUtils;

public class SharedClassesTest extends Harness {

    @Test
    public void encryptedPrefsKeepValuesAndFavouritesAcrossHelpers() {
        Context context = RuntimeEnvironment.getApplication();
        CallbackHelper store = new CallbackHelper(context);
        // Before anything is saved, getData gives null and the favourites list is empty rather
        // than null.
        assertNull(store.getData(context, AppState.emailKey));
        assertTrue(store.getFavourites(context).isEmpty());

        store.saveData(context, AppState.emailKey, "ayesha@mail.example");
        FavouriteItem item = new FavouriteItem();
        item.id = "7";
        item.title = "Term Life";
        item.type = "0";
        item.value = "1";
        List<FavouriteItem> list = new ArrayList<>();
        list.add(item);
        store.saveFavourites(context, list);

        // A second helper on the same context must see what the first saved, so the values have to
        // live in the preferences and not in the helper object.
        CallbackHelper later = new CallbackHelper(context);
        assertEquals("ayesha@mail.example", later.getData(context, AppState.emailKey));
        FavouriteItem read = later.getFavourites(context).get(0);
        // The four fields are joined so that one failing assertion shows every field that came
        // back wrong.
        assertEquals("7 Term Life 0 1", read.id + " " + read.title + " " + read.type + " " + read.value);
        // Reading the raw map proves that neither the email nor the favourite's title is stored as
        // plain text. The map is also the failure message, so a leak shows what was written.
        String raw = context.getSharedPreferences("JUBILEE_INSURANCE-8-3-2019", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(raw, raw.contains("ayesha") || raw.contains("Term Life"));
    }

    @Test
    public void networkUtilsAnswerByTheConnectionAndTheEmailPattern() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NetworkUtils.isNetworkAvailable(context) && NetworkUtils.isConnected(context));
        // The earlier true result relies on the connected network Robolectric provides by default.
        // Clearing it must make both checks false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(context) || NetworkUtils.isConnected(context));

        assertTrue(NetworkUtils.isValidEmail("bilal@mail.example"));
        // A missing domain, an empty string and null must all be rejected without throwing.
        assertFalse(NetworkUtils.isValidEmail("bilal@") || NetworkUtils.isValidEmail("") || NetworkUtils.isValidEmail(null));
    }
}
