/*
 * Fills AppState's catalogue lists from a JSON resource, with load as the only entry point. Each
 * product is kept twice, as its JSONObject in productsJson and as a NoticeInfo in products. Cards
 * and health cards each become a list in a single Gson call. Image addresses are rewritten only
 * after all three lists are filled.
 */
package jubilee.life.com.common;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Scanner;

import jubilee.life.com.R;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.model.NoticeInfo;
import jubilee.life.com.model.OfferInfo;
import jubilee.life.com.model.PolicyPlan;

/**
 * Reads the catalogue that ships with the app (res/raw/catalogue.json) into AppState's insurance
 * products (with their raw JSON, from which the add-ons are parsed), Jubilee cards and health
 * cards, once. JSON keys are the field names in lower case with underscores. Image addresses go
 * through ApiUrls.at, as the other server URLs do.
 */
public class Catalogue {

    public static void load(Context context) {
        // A non-empty products list counts as already loaded, so later calls add nothing; the card
        // lists are not checked and are filled only in the same pass.
        if (!AppState.products.isEmpty()) return;
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.catalogue), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // resource as one string.
            JSONObject catalogue = new JSONObject(scanner.useDelimiter("\\A").next());
            // The naming policy maps field imageUrl to JSON key image_url and sumAssured to
            // sum_assured.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

            JSONArray products = catalogue.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                // Both lists are appended in the same loop, so index i in productsJson and in
                // products names the same product.
                AppState.productsJson.add(products.getJSONObject(i));
                AppState.products.add(gson.fromJson(products.getJSONObject(i).toString(), NoticeInfo.class));
            }

            // The TypeToken keeps the element type at run time; without it Gson would build maps
            // instead of PolicyPlan objects.
            AppState.planList.addAll(gson.<List<PolicyPlan>>fromJson(catalogue.getJSONArray("cards").toString(), new TypeToken<List<PolicyPlan>>(){}.getType()));

            // The array key itself is camel case; only the field names inside it go through the
            // naming policy.
            AppState.healthCards.addAll(gson.<List<OfferInfo>>fromJson(catalogue.getJSONArray("healthCards").toString(), new TypeToken<List<OfferInfo>>(){}.getType()));

            // These loops run over the finished lists, so each item's address passes through
            // ApiUrls.at once per load.
            for (NoticeInfo product : AppState.products) product.imageUrl = ApiUrls.at(product.imageUrl);
            for (PolicyPlan card : AppState.planList) card.imageUrl = ApiUrls.at(card.imageUrl);
            for (OfferInfo card : AppState.healthCards) card.imageUrl = ApiUrls.at(card.imageUrl);
        } catch (JSONException e) {
            // A malformed resource or a missing key becomes an unchecked exception, so callers of
            // load need no try block.
            throw new IllegalStateException("res/raw/catalogue.json is not valid", e);
        }
    }
}
