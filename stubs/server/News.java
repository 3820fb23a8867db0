// Stands in for the shop API's insurance news (m=insurance_news) and the news API's top-headlines
// (the articles of the sources the URL asks for), answered from news.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class News {

    // The insurance news the shop holds; a test may replace it (an empty array: no news).
    public static JsonArray insurance = StubServer.data("news").getAsJsonObject().getAsJsonArray("insurance");
    static final JsonArray articles = StubServer.data("news").getAsJsonObject().getAsJsonArray("articles");

    static void register(Map<String, StubServer.Route> routes) {
        routes.put("insurance_news", request -> Notices.withImages(insurance).toString());
        routes.put("top-headlines", request -> {
            JsonObject answer = new JsonObject();
            // The news API takes country, category or q instead of sources, and answers a missing
            // key with HTTP 401 and a code; here both are required and it answers 200.
            if (request.param("apiKey") == null || request.param("sources") == null) {
                answer.addProperty("status", "error");
                answer.addProperty("message", "apiKey and sources are required");
                return answer.toString();
            }
            List<String> sources = Arrays.asList(request.param("sources").split(","));
            JsonArray found = new JsonArray();
            for (JsonElement article : articles) {
                if (sources.contains(article.getAsJsonObject().getAsJsonObject("source").get("id").getAsString())) {
                    JsonObject copy = article.getAsJsonObject().deepCopy();
                    copy.addProperty("urlToImage", System.getProperty("jubilee.server") + copy.get("urlToImage").getAsString());
                    found.add(copy);
                }
            }
            answer.addProperty("status", "ok");
            answer.addProperty("totalResults", found.size());
            answer.add("articles", found);
            return answer.toString();
        });
    }
}
