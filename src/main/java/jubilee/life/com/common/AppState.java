/*
 * Holds the app's shared state as public static fields with no methods, so any class can read or
 * change any value and a change is seen everywhere in the process. The values live only as long as
 * the process does. Nothing here guards against access from two threads at once. Fields with no
 * initializer start at the Java defaults, which differ from the -1 several index fields start
 * with.
 */
package jubilee.life.com.common;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jubilee.life.com.model.AddOnItem;
import jubilee.life.com.model.Benefit;
import jubilee.life.com.model.EntertainmentNewsItem;
import jubilee.life.com.model.FavouriteItem;
import jubilee.life.com.model.InsuranceNewsItem;
import jubilee.life.com.model.Nominee;
import jubilee.life.com.model.NoticeInfo;
import jubilee.life.com.model.OfferInfo;
import jubilee.life.com.model.PlanInfo;
import jubilee.life.com.model.Policy;
import jubilee.life.com.model.PolicyPlan;
import jubilee.life.com.model.PremiumDepositItem;

public class AppState {
    /**
     * String fields with no initializer start null, so readers must allow for null until something
     * assigns them.
     */
    public static String personId;
    public static String productId;
    public static String productName;
    public static String userName;
    public static String paymentStatus;
    public static String requestStatus;
    public static String paymentDate;
    public static String amount;
    public static String lastErrorMessage;
    public static String networkErrorMessage;
    public static String currentDateTime;
    public static String lastUpdatedTime;
    public static String policyDetailTitle;
    public static String policyBenefitsTitle;
    public static String policyNomineesTitle;
    public static String policyCashValueTitle;
    public static String cardNumber;
    public static String phoneNumber;
    public static String policyNumber;
    public static String cnic;
    public static int paymentMethod;
    public static String remoteDataStatus;
    public static String deviceId;
    public static String notificationTopic;
    public static String email;
    public static String userId;
    public static String userPassword;
    public static String fingerprintDecryptedPassword;
    public static String fingerprintSavedPassword;
    public static String fingerprintSavedEmail;
    public static String lastNotificationTitle;
    public static String lastNotificationMessage;
    public static String lastCounter;
    public static String policyOverview;
    public static String policyPaymentDetail;
    public static String policyBenefitsDetail;
    public static String policyNomineeDetail;
    public static String policyCashValueDetail;
    public static String sessionToken;
    public static String userEmail;
    public static String sourcePage;
    public static String pageTitle;
    public static String referrerUrl;
    public static String appVersionName;
    public static String pendingName;
    public static String pendingPhone;
    public static String lastError;
    public static boolean hasReadPhoneStatePermission;
    public static String lastRequestUrl;
    public static boolean hasWriteExternalStoragePermission;
    public static String orderResponse;
    public static String currentUserId;
    public static String sessionId;

    /**
     * Each list starts empty rather than null. All screens share the same list object, so clearing
     * or refilling one changes it for every reader. The fields are not final, so a whole list can
     * also be replaced.
     */
    public static List<NoticeInfo> products = new ArrayList<>();
    public static List<AddOnItem> addOns = new ArrayList<>();
    public static List<PolicyPlan> planList = new ArrayList<>();
    public static List<OfferInfo> healthCards = new ArrayList<>();
    public static List<Policy> policiesList = new ArrayList<>();
    public static List<Benefit> benefits = new ArrayList<>();
    public static List<Nominee> nominees = new ArrayList<>();
    public static List<PremiumDepositItem> paymentList = new ArrayList<>();
    public static List<EntertainmentNewsItem> entertainmentNews = new ArrayList<>();
    public static List<InsuranceNewsItem> insuranceNews = new ArrayList<>();
    public static List<PlanInfo> planInfoList = new ArrayList<>();
    public static List<FavouriteItem> favoriteList = new ArrayList<>();
    /**
     * Holds raw org.json objects rather than parsed model objects.
     */
    public static List<JSONObject> productsJson = new ArrayList<>();

    public static int insuranceStep = 0;
    /**
     * These index fields start at -1, which no list position can be, unlike the Java default of 0.
     */
    public static int selectedIndex = -1;
    public static String inviteText = "www.example.com";
    public static int policyPosition = -1;
    public static int planIndex = -1;
    public static int selectedCardPosition = -1;

    public static String emptyText = "";

    /**
     * Stays 0 until assigned.
     */
    public static int loginStatus = 0;
    public static int leftLoginScreen = 0;
    public static int pageIndex = -1;
    public static int tabIndex = -1;
    public static int sectionIndex = -1;

    public static boolean isFingerprintEnabled = false;
    public static boolean isNotificationsEnabled = false;

    /**
     * The saved call-back number is held as a string, "-1" for none, so compare it with equals,
     * not ==.
     */
    public static String callbackNumber = "-1";

    /**
     * These are key names for stored preferences. Changing a string leaves values saved under the
     * old name unreachable. userIdPrefKey and userIdPrefKeyAlt hold the same text, so both refer
     * to one stored entry.
     */
    public static String emailKey = "SHARED_PREF_EMAIL";
    public static String userIdPrefKey = "SHARED_PREF_USER_ID";
    public static String userIdPrefKeyAlt = "SHARED_PREF_USER_ID";
    public static String fingerprintEmailPrefsKey = "FINGERPRINT_EMAIL_SHARED_PREFS";
    public static String fingerprintFlagPrefsKey = "FINGERPRINT_EMAIL_SHARED_PREFS_FLAG";
    public static String fingerprintPasswordPrefsKey = "FINGERPRINT_EMAIL_SHARED_PREFS_PASSWORD";
    public static String firebaseTokenPrefsKey = "FIREBASE_TOKEN_JUBILEE";
    public static String notificationsCacheKey = "NOTIFICATIONS_SHARED_PREFS";
    public static String entertainmentNewsCacheKey = "ENTERTAINMENT_NEWS";
    public static String insuranceNewsCacheKey = "INSURANCE_NEWS";
    /**
     * CallbackHelper stores and reads the favourites JSON under this key.
     */
    public static String favoritesKey = "FAVORITES";

    public static boolean isLoading = false;
    public static boolean isRefreshing = false;
    public static boolean isSyncing = false;
    public static boolean isPaymentPending = false;

    public static int selectedPosition = -1;
    /**
     * The request and result codes start at -1 rather than 0.
     */
    public static int requestCode = -1;
    public static int resultCode = -1;

    /**
     * Sub-product codes of the chosen add-ons, as text; "0" means the add-on is not chosen.
     */
    public static String firstAddonValue = "0";
    public static String secondAddonValue = "0";
    public static String thirdAddonValue = "0";

    public static boolean cachedDataAvailable = false;

    /**
     * The three add-on states start at different values: -1, 0 and 1. Putting them back to their
     * start needs each one's own value, not one shared value.
     */
    public static int firstAddonState = -1;
    public static int secondAddonState = 0;
    public static int thirdAddonState = 1;
    public static boolean isDirty = false;

    /**
     * pendingToken starts null, while the PDF link and pending password start empty, so only the
     * token needs a null check.
     */
    public static String pendingToken = null;
    public static String pdfUrl = "";
    public static String pendingPassword = "";

    /**
     * Keyed by string. A second put with the same key replaces the earlier JSONObject.
     */
    public static HashMap<String, JSONObject> policyCache = new HashMap<>();
    /**
     * Starts as an empty JSONObject rather than null, so lookups on it can run before any policy
     * is loaded.
     */
    public static JSONObject policyDetails = new JSONObject();

    /**
     * Starts null, like sessionToken, which has no initializer.
     */
    public static String authToken = null;

    public static String paymentChannel;
    public static String orderId;
    public static String orderStatus;
    public static String name;
    public static String dateOfBirth;
    public static String address;
    public static String city;
    public static String country;
    public static String agentCode;
    public static String sumAssured;
    public static String beneficiaryName;
    public static String beneficiaryCnic;
    public static String beneficiaryPhone;
    public static String beneficiaryRelation;
    public static String communicationMode;
    public static String selectedTitle;
    public static String selectedUrl;
    public static boolean openedFromNotification;
    public static boolean openedFromInsurance;
    public static boolean openWebFromFavourite;
    public static boolean openWebFromEntertainment;
    /**
     * These three positions have no initializer, so they start at 0, which is a valid list index.
     * Other position fields start at -1.
     */
    public static int insurancePosition;
    public static int favouritePosition;
    public static int entertainmentPosition;
    /**
     * These loaded flags start false until something sets them.
     */
    public static boolean notificationsLoaded;
    public static boolean insuranceNewsLoaded;
    public static boolean entertainmentNewsLoaded;
    public static boolean nomineesLoaded;
    public static boolean showingHealthCards;
    public static boolean depositsLoaded;
}
