// Stub server route for the shop API's claim registration (api.php?m=registerclaim): it keeps
// each claim it is sent and answers with the claim's number.
package server;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class Claims {
    public static final Map<String, Map<String, String>> claims = new LinkedHashMap<>();

    static void register(Map<String, StubServer.Route> routes) {
        routes.put("registerclaim", request -> {
            for (String key : new String[]{"policy_no", "claim_type", "event_date", "claimant_cnic", "communication_mode",
                    "profile_image", "signature_image", "thumb_image", "document_image"}) {
                String value = request.param(key);
                if (value == null || value.trim().isEmpty()) return "Claim not registered: " + key + " is missing";
                if (key.endsWith("_image")) Base64.getMimeDecoder().decode(value);
            }
            synchronized (claims) {
                String number = String.valueOf(1001 + claims.size());
                claims.put(number, new LinkedHashMap<>(request.form));
                return "Claim registered. Your claim number is " + number;
            }
        });
    }
}
