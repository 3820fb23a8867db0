// Stands in for the shop API's order endpoints (api_g.php?m=CheckCNIC, api.php?m=placeorder), used by
// the Get Insurance, Jubilee card and health card flows. Orders are held in memory; the type of
// each product (CheckCNIC's "type": 1 insurance products and Jubilee cards, 2 health cards) is read
// from orders.json.
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Orders {
    /** The orders placed, by order id: the posted form, CNIC as digits. */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1001);

    static void register(Map<String, StubServer.Route> routes) {
        JsonObject types = StubServer.data("orders").getAsJsonObject().getAsJsonObject("productTypes");

        // "0" when this CNIC already holds an order of a product of this type, else "1".
        routes.put("CheckCNIC", request -> {
            String cnic = digits(request.param("cnic"));
            for (Map<String, String> order : orders.values()) {
                String product = order.get("P_ID");
                if (order.get("vxiccc").equals(cnic) && types.has(product)
                        && types.get(product).getAsString().equals(request.param("type"))) {
                    return "0";
                }
            }
            return "1";
        });

        // Stores the order and answers with its id.
        routes.put("placeorder", request -> {
            JsonObject answer = new JsonObject();
            String product = request.param("P_ID");
            String cnic = digits(request.param("vxiccc"));
            if (product == null || !types.has(product) || cnic.length() != 13) {
                answer.addProperty("status", "0");
                answer.addProperty("message", "Unknown product or invalid CNIC");
                return answer.toString();
            }
            Map<String, String> order = new ConcurrentHashMap<>(request.form);
            order.put("vxiccc", cnic);
            String id = String.valueOf(nextId.getAndIncrement());
            orders.put(id, order);
            answer.addProperty("status", "1");
            answer.addProperty("id", id);
            return answer.toString();
        });
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }
}
