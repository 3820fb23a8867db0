// Stands in for the portal's account endpoints, which can't be had here: VerifySignUp (the
// policy lookup that starts sign-up, from policies.json), CreateAccount, the verification mail
// (verifysend), GetToken and Get_User_Cred. Accounts start from accounts.json and those created
// are kept in memory; tokens are made here and remembered.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
    // by lower-case email: the form fields CreateAccount was sent
    private static final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    // token -> email of the account it was issued to
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    static void register(Map<String, StubServer.Route> routes) {
        for (JsonElement account : StubServer.data("accounts").getAsJsonArray()) {
            accounts.put(account.getAsJsonObject().get("email").getAsString().toLowerCase(), account.getAsJsonObject());
        }

        // policyno + email -> the matching policies' holders, [] when none
        routes.put("VerifySignUp", request -> {
            JsonArray found = new JsonArray();
            for (JsonElement element : StubServer.data("policies").getAsJsonArray()) {
                JsonObject policy = element.getAsJsonObject();
                if (policy.get("policy_no").getAsString().equalsIgnoreCase(request.param("policyno"))
                        && policy.get("email").getAsString().equalsIgnoreCase(request.param("email"))) {
                    JsonObject holder = new JsonObject();
                    holder.addProperty("life_Assured", policy.get("life_assured").getAsString());
                    holder.addProperty("person_Id", policy.get("person_id").getAsString());
                    holder.addProperty("identity_NO", policy.get("cnic").getAsString());
                    holder.addProperty("email_Address", policy.get("email").getAsString());
                    found.add(holder);
                }
            }
            return found.toString();
        });

        routes.put("CreateAccount", request -> {
            String email = request.param("email");
            if (email == null || email.isEmpty()) return "[]";
            JsonObject account = new JsonObject();
            for (String field : new String[]{"email", "password", "Oraid", "customername", "CNIC", "DOB", "MobileNo"}) {
                account.addProperty(field, request.param(field));
            }
            boolean present = accounts.putIfAbsent(email.toLowerCase(), account) != null;
            return message(present ? "Record is already present" : "Record inserted successfully");
        });

        // the verification mail goes out for an account that exists: "1", else "0"
        routes.put("verifysend", request -> {
            String email = request.param("email");
            return email != null && accounts.containsKey(email.toLowerCase()) ? "1" : "0";
        });

        // email + password -> [{token}], [] for an unknown email or a wrong password
        routes.put("GetToken", request -> {
            String email = request.param("email");
            JsonObject account = email == null ? null : accounts.get(email.toLowerCase());
            if (account == null || !account.get("password").getAsString().equals(request.param("password"))) return "[]";
            String token = UUID.randomUUID().toString();
            tokens.put(token, account.get("email").getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            JsonArray array = new JsonArray();
            array.add(answer);
            return array.toString();
        });

        // email + token -> [{customername, email}] of the account, [] when the token isn't its
        routes.put("Get_User_Cred", request -> {
            String email = emailForToken(request.param("token"));
            if (email == null || !email.equalsIgnoreCase(request.param("email"))) return "[]";
            JsonObject account = accounts.get(email.toLowerCase());
            JsonObject user = new JsonObject();
            user.addProperty("customername", account.get("customername").getAsString());
            user.addProperty("email", account.get("email").getAsString());
            JsonArray array = new JsonArray();
            array.add(user);
            return array.toString();
        });
    }

    // The email of the account the token was issued to; null for a token not issued here.
    public static String emailForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    private static String message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        JsonArray array = new JsonArray();
        array.add(object);
        return array.toString();
    }
}
