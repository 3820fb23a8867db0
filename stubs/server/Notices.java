// Stands in for the shop API's notifications: the list (m=n) and the detail page of a notification
// or an insurance news item (m=n_detail&id=...), answered from the notifications it holds (read from
// notices.json) and the insurance news News holds.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Notices {

    // The notifications the server holds; a test may replace them (an empty array: "0", none).
    public static JsonArray held = StubServer.data("notices").getAsJsonArray();

    static void register(Map<String, StubServer.Route> routes) {
        routes.put("n", request -> held.size() == 0 ? "0" : withImages(held).toString());
        routes.put("n_detail", request -> {
            JsonArray pages = new JsonArray();
            pages.addAll(held);
            pages.addAll(News.insurance);
            for (JsonElement page : pages) {
                JsonObject item = page.getAsJsonObject();
                if (item.get("ID").getAsString().equals(request.param("id"))) {
                    return "<html><body><h1>" + item.get("title").getAsString() + "</h1><p>"
                            + item.get("content").getAsString() + "</p></body></html>";
                }
            }
            return "<html><body><p>No such page</p></body></html>";
        });
    }

    // The shop answers each thumb_image as a full address on its own host.
    static JsonArray withImages(JsonArray items) {
        JsonArray answer = items.deepCopy();
        for (JsonElement item : answer) {
            JsonObject object = item.getAsJsonObject();
            object.addProperty("thumb_image", System.getProperty("jubilee.server") + object.get("thumb_image").getAsString());
        }
        return answer;
    }
}
