// Stub server routes for device, invite, call-back and feedback: stands in for the shop API's
// invite_url, registerdevice, callback and app_feedback endpoints. Registered devices, call-back
// requests and feedback are held in memory; the invite text comes from device.json.
package server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device {
    // registered device token -> device name; every registration POST is counted
    public static final Map<String, String> devices = new ConcurrentHashMap<>();
    public static final List<String> registrations = new CopyOnWriteArrayList<>();
    // stored call-back numbers and feedback entries ("rating|text|device")
    public static final List<String> callbacks = new CopyOnWriteArrayList<>();
    public static final List<String> feedback = new CopyOnWriteArrayList<>();

    static void register(Map<String, StubServer.Route> routes) {
        routes.put("invite_url", request -> StubServer.data("device").getAsJsonObject().get("invite_text").getAsString());

        routes.put("registerdevice", request -> {
            String token = request.param("firebase_token");
            String name = request.param("device_name");
            if (!"POST".equals(request.method) || token == null || token.isEmpty()) return "false";
            registrations.add(token);
            devices.put(token, name == null ? "" : name);
            return "true";
        });

        routes.put("callback", request -> {
            String number = request.param("number");
            if (!"POST".equals(request.method) || number == null || !number.matches("\\d{11}")) return "false";
            callbacks.add(number);
            return "true";
        });

        routes.put("app_feedback", request -> {
            String text = request.param("feedbacktext");
            String rating = request.param("number");
            if (!"POST".equals(request.method) || text == null || text.trim().isEmpty()
                    || rating == null || !rating.matches("[1-5]")) return "false";
            feedback.add(rating + "|" + text + "|" + request.param("device_id"));
            return "true";
        });
    }
}
