/*
 * Holds the server addresses and request paths the app builds its calls from, as public static
 * strings set once when the class loads. Full URLs pass through at(), which can swap their scheme
 * and host for the jubilee.server system property. The path constants carry no host, so they are
 * left as they are, and several end in a query parameter with no value, such as cnic=. URLs built
 * by joining strings reuse a base that has already been rewritten, so they follow the override
 * too.
 */
package jubilee.life.com.api;

public class ApiUrls {

    /**
     * The system property jubilee.server, when set, replaces the scheme and host of each server
     * URL below, so the app talks to that server instead.
     */
    public static String at(String url) {
        // The property is read only while the fields below are being set up, so it must be set
        // before ApiUrls is first touched; setting it later has no effect.
        String server = System.getProperty("jubilee.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public static String baseUrl = at("https://shop.example/lifeapp_api");
    public static String notificationsPath = "/api.php?m=n";

    public static String cnicCheckPath = "/api_g.php?m=CheckCNIC&cnic=";
    public static String pagePath = "/api.php?m=n_detail&id=";
    public static String registerDevicePath = "/api.php?m=registerdevice";

    public static String inviteUrlPath = "/api.php?m=invite_url";
    public static String verifyEmailPath = "/everify/index.php?m=verifysend&email=";

    public static String secureBaseUrl = at("https://shop.example/lifeapp_api");
    public static String buyNowEndpoint = "/api.php?m=placeorder";
    public static String registerClaimPath = "/api.php?m=registerclaim";
    public static String callbackUrl = at("https://shop.example/lifeapp_api/api.php?m=callback");
    public static String entertainmentNewsUrl = at("https://newsapi.org/v2/top-headlines?sources=bbc-sport&apiKey=YOUR_NEWSAPI_KEY");
    public static String insuranceNewsPath = "/api.php?m=insurance_news";
    public static String cardPaymentPath = "/payment/etsl/registration.php?order_id=";
    public static String completeOrderUrl = secureBaseUrl + "/api_g.php?m=complete&aoid=";
    /**
     * The :4432 port is inside the replaced part, so an override drops it and uses its own port.
     */
    public static String renewalPaymentUrl = at("https://payment.portal.example:4432/prepayment/registration.php?polNoInit=");

    /**
     * Every URL below is built from this base, so it must stay declared above them. Static fields
     * are set in textual order, and if it came later, each URL would begin with "null".
     */
    public static String portalBaseUrl = at("https://portal.example/api/");
    public static String policyOverviewUrl = portalBaseUrl + "PolicyOverview";
    public static String policyDepositUrl = portalBaseUrl + "GetPolicy_Prem_Deposit";
    public static String premiumDetailsUrl = portalBaseUrl + "GetPolicy_Prem_Payment_Detail";
    public static String benefitsUrl = portalBaseUrl + "GetPolicyBenefits";
    public static String nomineesUrl = portalBaseUrl + "GetPolicyNominees";
    public static String fundsUrl = portalBaseUrl + "GetPolicy_Cash_Value";

    public static String policyDetailsUrl = portalBaseUrl + "GetPolicy_Detail";
    public static String myPoliciesUrl = portalBaseUrl + "GetEmail_Poldetail";
    public static String userCredUrl = portalBaseUrl + "Get_User_Cred";
    public static String tokenUrl = portalBaseUrl + "GetToken";
    public static String policyLookupUrl = portalBaseUrl + "VerifySignUp";
    public static String createAccountUrl = portalBaseUrl + "CreateAccount";
    public static String passwordUrl = portalBaseUrl + "GetPassword";
    public static String setNewPasswordUrl = portalBaseUrl + "setnewpassword";

}
