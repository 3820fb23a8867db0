// Stands in for the policy portal's policy endpoints, which can't be had here: the holder's
// policy list (GetEmail_Poldetail) and each policy's details (GetPolicy_Detail,
// GetPolicy_Cash_Value, GetPolicy_Prem_Payment_Detail, PolicyOverview, GetPolicyBenefits,
// GetPolicyNominees, GetPolicy_Prem_Deposit), answered from policies.json in the portal's keys for
// the account the token was issued to (Accounts.emailForToken); [] for a token not issued here or
// a policy that isn't that account's.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

class Policies {

    static void register(Map<String, StubServer.Route> routes) {
        // email + token -> one row per policy of that account
        routes.put("GetEmail_Poldetail", request -> {
            JsonArray rows = new JsonArray();
            String email = Accounts.emailForToken(request.param("token"));
            if (email == null || !email.equalsIgnoreCase(request.param("email"))) return rows.toString();
            for (JsonElement element : StubServer.data("policies").getAsJsonArray()) {
                JsonObject policy = element.getAsJsonObject();
                if (!email.equalsIgnoreCase(text(policy, "email"))) continue;
                JsonObject row = object(policy, "policy_no", "policy_no", "dob", "dob", "life_assured", "life_assured",
                        "commencement", "commencement", "amountdue", "premium", "npdd", "next_due",
                        "servicepersons", "service_person", "proposal", "proposal_no", "sumass", "sum_assured", "plan", "plan");
                row.addProperty("lppd", lastPaid(policy));
                rows.add(row);
            }
            return rows.toString();
        });

        route(routes, "GetPolicy_Detail", policy -> one(object(policy, "life_Assured", "life_assured", "dob", "dob",
                "gender", "gender", "cnic", "cnic", "cell_No", "cell", "email", "email", "servicE_PERSONS", "service_person")));

        route(routes, "GetPolicy_Cash_Value", policy -> rows(policy.getAsJsonArray("funds"),
                "fund_Id", "id", "fund_Units", "units", "fund_Value", "value"));

        // the totals follow from the deposits, withdrawals and claims the policy holds
        route(routes, "GetPolicy_Prem_Payment_Detail", policy -> {
            JsonArray deposits = policy.getAsJsonArray("deposits");
            JsonObject totals = new JsonObject();
            totals.addProperty("total_Premium_Deposit", sum(deposits, null));
            totals.addProperty("total_Regular_Premium_Deposit", sum(deposits, "Regular"));
            totals.addProperty("total_Adhoc_Premium_Deposit", sum(deposits, "Ad hoc"));
            totals.addProperty("last_Total_Premium_Refunded", text(policy, "refunded"));
            totals.addProperty("total_Amount_Withdrawal", sum(policy.getAsJsonArray("withdrawals"), null));
            totals.addProperty("total_No_Of_Claim", String.valueOf(policy.getAsJsonArray("claims").size()));
            totals.addProperty("total_Amount_Claimed", sum(policy.getAsJsonArray("claims"), null));
            return one(totals);
        });

        route(routes, "PolicyOverview", policy -> {
            JsonObject overview = object(policy, "proposal_No", "proposal_no", "proposal_Date", "proposal_date",
                    "policy_No", "policy_no", "policy_Issue_Date", "issue_date", "commencement_Date", "commencement",
                    "maturity_Date", "maturity", "policy_Status", "status", "basiC_PLAN_NAME", "plan",
                    "policy_Owner", "owner", "life_Assured", "life_assured", "life_Assured_2", "life_assured_2",
                    "basic_Sum_Assured", "sum_assured", "policy_Term", "term", "policy_Payment_Duration", "payment_duration",
                    "premium_Payment_Mode", "payment_mode", "policy_Premium", "premium", "next_Premium_Due_Date", "next_due");
            overview.addProperty("last_Premium_Paid_Date", lastPaid(policy));
            return one(overview);
        });

        route(routes, "GetPolicyBenefits", policy -> rows(policy.getAsJsonArray("benefits"),
                "benefitDesc", "desc", "commence_Date", "commence", "termination_Date", "termination", "sum_Assured", "sum_assured"));

        route(routes, "GetPolicyNominees", policy -> rows(policy.getAsJsonArray("nominees"),
                "beneficiary", "name", "age", "age", "relatioN_WITH_LA", "relation", "benefit_PC", "share"));

        route(routes, "GetPolicy_Prem_Deposit", policy -> rows(policy.getAsJsonArray("deposits"),
                "pR_NO", "pr_no", "coL_DATE", "date", "premiuM_TYPE", "type", "modE_OF_PAYMENT", "mode",
                "instrumenT_NO", "instrument_no", "instrumenT_DATE", "instrument_date", "instrumenT_STATUS", "instrument_status",
                "statuS_DATE", "status_date", "amount", "amount"));
    }

    // policyno + token -> the answer for that policy when the token's account holds it, else []
    private static void route(Map<String, StubServer.Route> routes, String key, Function<JsonObject, JsonArray> answer) {
        routes.put(key, request -> {
            String email = Accounts.emailForToken(request.param("token"));
            for (JsonElement element : StubServer.data("policies").getAsJsonArray()) {
                JsonObject policy = element.getAsJsonObject();
                if (email != null && email.equalsIgnoreCase(text(policy, "email"))
                        && text(policy, "policy_no").equals(request.param("policyno"))) {
                    return answer.apply(policy).toString();
                }
            }
            return "[]";
        });
    }

    // pairs of (portal key, data key) -> an object with the data's values under the portal's keys
    private static JsonObject object(JsonObject data, String... keys) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keys.length; i += 2) object.addProperty(keys[i], text(data, keys[i + 1]));
        return object;
    }

    private static JsonArray rows(JsonArray data, String... keys) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : data) rows.add(object(element.getAsJsonObject(), keys));
        return rows;
    }

    private static JsonArray one(JsonObject object) {
        JsonArray array = new JsonArray();
        array.add(object);
        return array;
    }

    // the date of the latest deposit (deposits are held in date order)
    private static String lastPaid(JsonObject policy) {
        JsonArray deposits = policy.getAsJsonArray("deposits");
        return deposits.size() == 0 ? "anyType{}" : text(deposits.get(deposits.size() - 1).getAsJsonObject(), "date");
    }

    // the sum of the amounts (of deposits of the given type, when one is given)
    private static String sum(JsonArray items, String type) {
        double total = 0;
        for (JsonElement item : items) {
            if (item.isJsonPrimitive()) total += item.getAsDouble();
            else if (type == null || type.equals(text(item.getAsJsonObject(), "type"))) total += item.getAsJsonObject().get("amount").getAsDouble();
        }
        return String.format(Locale.US, "%.2f", total);
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }
}
