package jubilee.life.com.api;

public class ApiUrls {

    /**
     * The paths below begin with "/", so base URLs must not end with one.
     */
    public static String baseUrl = "https://shop.example/lifeapp_api";
    public static String newsPath = "/api.php?m=n";

    /**
     * Paths ending in "=" expect the caller to append a value, for example cnicCheckPath followed
     * by the CNIC. Encode the value for URLs if it can hold reserved characters.
     */
    public static String cnicCheckPath = "/api_g.php?m=CheckCNIC&cnic=";
    public static String newsDetailPath = "/api.php?m=n_detail&id=";
    public static String registerDevicePath = "/api.php?m=registerdevice";

    public static String inviteUrlPath = "/api.php?m=invite_url";
    public static String verifyEmailPath = "/everify/index.php?m=verifysend&email=";

    public static String secureBaseUrl = "https://shop.example/lifeapp_api";
    public static String placeOrderPath = "/api.php?m=placeorder";
    public static String callbackUrl = "https://shop.example/lifeapp_api/api.php?m=callback";
    public static String newsApiUrl = "https://newsapi.org/v2/top-headlines?sources=bbc-sport&apiKey=YOUR_NEWSAPI_KEY";
    public static String insuranceNewsPath = "/api.php?m=insurance_news";
    public static String registrationPath = "/payment/etsl/registration.php?order_id=";
    /**
     * secureBaseUrl must stay declared above this line, because static fields are initialised in
     * textual order.
     */
    public static String completeOrderUrl = secureBaseUrl + "/api_g.php?m=complete&aoid=";
    public static String prepaymentUrl = "https://payment.portal.example:4432/prepayment/registration.php?polNoInit=";

    public static String portalBaseUrl = "https://portal.example/api/";
    public static String policyOverviewUrl = portalBaseUrl + "PolicyOverview";
    public static String policyDepositUrl = portalBaseUrl + "GetPolicy_Prem_Deposit";
    public static String policyPaymentDetailUrl = portalBaseUrl + "GetPolicy_Prem_Payment_Detail";
    public static String policyBenefitsUrl = portalBaseUrl + "GetPolicyBenefits";
    public static String policyNomineesUrl = portalBaseUrl + "GetPolicyNominees";
    public static String policyCashValueUrl = portalBaseUrl + "GetPolicy_Cash_Value";

    static {
        String paymentDetailUrl = portalBaseUrl + "GetPolicy_Payment_Detail";
        String requestStatusUrl = portalBaseUrl + "GetPolicy_Request_Status";
        String salesPersonUrl = portalBaseUrl + "GetPolicy_Sales_Person";
    }

    public static String policyDetailUrl = portalBaseUrl + "GetPolicy_Detail";
    public static String emailPolicyDetailUrl = portalBaseUrl + "GetEmail_Poldetail";
    public static String userCredUrl = portalBaseUrl + "Get_User_Cred";
    public static String tokenUrl = portalBaseUrl + "GetToken";
    public static String verifySignUpUrl = portalBaseUrl + "VerifySignUp";
    public static String createAccountUrl = portalBaseUrl + "CreateAccount";
    public static String passwordUrl = portalBaseUrl + "GetPassword";
    public static String setNewPasswordUrl = portalBaseUrl + "setnewpassword";

}
