package jubilee.life.com.storage;

import android.content.Context;
import android.content.SharedPreferences;

import b.p.a.a_2;
import b.p.a.b_2;

import c.b.d.e_2;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import jubilee.life.com.common.AppState;
import jubilee.life.com.model.FavouriteItem;

/**
 * prefs is static, so constructing a new helper replaces the store used by every instance.
 */
public class CallbackHelper {

    private String masterKey;
    private static SharedPreferences prefs;

    public CallbackHelper(Context context) {

        // If either step fails, the exception is only printed. prefs then keeps its earlier value,
        // null on first use, and later reads throw.
        try {
            masterKey = b_2.c(b_2.a);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        try {
            prefs = a_2.a(
                    "JUBILEE_INSURANCE-8-3-2019",
                    masterKey,
                    context,
                    a_2.d_2.AES256_SIV,
                    a_2.e_2.AES256_GCM
            );

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    public String getString(Context context, String keyName) {
        // Returns null when the key has never been written.
        return prefs.getString(keyName, null);
    }

    public void putString2(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later, so a crash right after can lose
        // the value.
        prefs.edit().putString(key, value).apply();
    }

    public List<FavouriteItem> getFavorites(Context context) {
        e_2 gson = new e_2();

        String json = prefs.getString(AppState.favoritesKey, "");
        // A missing key yields an empty string here, so callers get an empty list, never null.
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return (List<FavouriteItem>) gson.i(json, new c.b.d.x.a_2<List<FavouriteItem>>(){}.e());
    }

    public void saveFavorites(Context context, List<FavouriteItem> favoriteList) {
        String json = new e_2().q(favoriteList);
        prefs.edit().putString(AppState.favoritesKey, json).apply();
    }

}
