/*
 * Stores string values and a favourites list in an EncryptedSharedPreferences file, encrypted with
 * a master key that MasterKeys keeps in the Android keystore. The constructor opens the file into
 * a static field shared by all instances. So one instance must be built before any method runs,
 * and each new construction replaces that field. Favourites are saved as a single Gson JSON string
 * under AppState.favoritesKey.
 */
package jubilee.life.com.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import jubilee.life.com.common.AppState;
import jubilee.life.com.model.FavouriteItem;

public class CallbackHelper {

    private String masterKey;
    private static SharedPreferences prefs;

    public CallbackHelper(Context context) {

        try {
            masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        try {
            prefs = EncryptedSharedPreferences.create(
                    "JUBILEE_INSURANCE-8-3-2019",
                    masterKey,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    public String getData(Context context, String keyName) {
        // Returns null when nothing has been saved under the key.
        return prefs.getString(keyName, null);
    }

    public void saveData(Context context, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public List<FavouriteItem> getFavourites(Context context) {
        Gson gson = new Gson();

        // A missing entry gives "", which leads to an empty list rather than null.
        String json = prefs.getString(AppState.favoritesKey, "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken keeps the generic type, so Gson builds FavouriteItem objects
        // rather than plain maps.
        return gson.fromJson(json, new TypeToken<List<FavouriteItem>>(){}.getType());
    }

    public void saveFavourites(Context context, List<FavouriteItem> favoriteList) {
        String json = new Gson().toJson(favoriteList);
        // The whole list is written again on each save. apply() changes the in-memory values at
        // once and writes to disk in the background.
        prefs.edit().putString(AppState.favoritesKey, json).apply();
    }

}
