// Stands in for the payment side of the shop API: completing a cash-on-delivery order
// (api_g.php?m=complete&aoid=), and the payment pages (card registration, Easypaisa, policy
// renewal), a billing stand-in that always answers unpaid.
package server;

import java.util.Map;

class Payments {
    static void register(Map<String, StubServer.Route> routes) {
        // Marks the order complete and answers with its id; "0" for an order it doesn't hold.
        routes.put("complete", request -> {
            Map<String, String> order = Orders.orders.get(String.valueOf(request.param("aoid")));
            if (order == null) return "0";
            order.put("order_status", "complete");
            return request.param("aoid");
        });
        StubServer.Route page = request -> "<html><body><p>Payment page (stand-in): not paid.</p>"
                + "<script>console.log('{\"status\":\"0\",\"message\":\"Payment not completed\"}');</script>"
                + "</body></html>";
        routes.put("registration.php", page);
        routes.put("ep.php", page);
    }
}
