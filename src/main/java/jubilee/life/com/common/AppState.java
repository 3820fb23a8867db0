package jubilee.life.com.common;

import h.a.c_2;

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

/**
 * Holds process-wide state in static fields that any screen can read or overwrite. No field is
 * guarded by a lock, so threads must coordinate their own access. Values last only as long as the
 * process.
 */
public class AppState {
    public static String personId;
    public static String productCode;
    public static String planName;
    public static String userName;
    public static String paymentStatus;
    public static String requestStatus;
    public static String paymentMethod;
    public static String paymentDate;
    public static String paymentAmount;
    public static String lastErrorMessage;
    public static String networkErrorMessage;
    public static String currentDateTime;
    public static String lastUpdatedTime;
    public static String policyDetailTitle;
    public static String policyBenefitsTitle;
    public static String policyNomineesTitle;
    public static String policyCashValueTitle;
    public static String cardNumber;
    public static String userPhone;
    public static String policyNumber;
    public static String cnicNumber;
    public static int pendingCount;
    public static String remoteDataStatus;
    public static String firebaseToken;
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
    public static String lastResponseBody;
    public static String currentUserId;
    public static String sessionId;

    /**
     * The lists are created eagerly, so callers can iterate or add without a null check. Nothing
     * here clears them, so a refill must clear first or entries will repeat.
     */
    public static List<NoticeInfo> policyList = new ArrayList<>();
    public static List<AddOnItem> policyInfoList = new ArrayList<>();
    public static List<PolicyPlan> planList = new ArrayList<>();
    public static List<OfferInfo> contactInfoList = new ArrayList<>();
    public static List<Policy> newsList = new ArrayList<>();
    public static List<Benefit> contactItemList = new ArrayList<>();
    public static List<Nominee> orderList = new ArrayList<>();
    public static List<PremiumDepositItem> paymentList = new ArrayList<>();
    public static List<EntertainmentNewsItem> userProfileList = new ArrayList<>();
    public static List<InsuranceNewsItem> paymentInfoList = new ArrayList<>();
    public static List<PlanInfo> planInfoList = new ArrayList<>();
    public static List<FavouriteItem> favoriteList = new ArrayList<>();
    public static List<c_2> cacheList = new ArrayList<>();

    public static int counter0 = 0;
    /**
     * Starts at -1, which is never a valid list index. Check for it before passing the value to a
     * list's get.
     */
    public static int selectedIndex = -1;
    public static String serverName = "www.example.com";
    public static int policyPosition = -1;
    public static int planPosition = -1;
    public static int orderPosition = -1;

    public static String emptyText = "";

    public static int retryCount = 0;
    public static int loginAttempts = 0;
    public static int pageIndex = -1;
    public static int tabIndex = -1;
    public static int sectionIndex = -1;

    public static boolean isFingerprintEnabled = false;
    public static boolean isNotificationsEnabled = false;

    /**
     * The error code is held as a string, so compare it with equals, not ==.
     */
    public static String lastErrorCode = "-1";

    /**
     * These are the entry names in the preferences store. Renaming one orphans any value saved
     * under the old name.
     */
    public static String emailPrefKey = "SHARED_PREF_EMAIL";
    public static String userIdPrefKey = "SHARED_PREF_USER_ID";
    public static String userIdPrefKeyAlt = "SHARED_PREF_USER_ID";
    public static String fingerprintEmailPrefsKey = "FINGERPRINT_EMAIL_SHARED_PREFS";
    public static String fingerprintFlagPrefsKey = "FINGERPRINT_EMAIL_SHARED_PREFS_FLAG";
    public static String fingerprintPasswordPrefsKey = "FINGERPRINT_EMAIL_SHARED_PREFS_PASSWORD";
    public static String firebaseTokenPrefsKey = "FIREBASE_TOKEN_JUBILEE";
    public static String notificationsPrefsKey = "NOTIFICATIONS_SHARED_PREFS";
    public static String entertainmentNewsKey = "ENTERTAINMENT_NEWS";
    public static String insuranceNewsKey = "INSURANCE_NEWS";
    public static String favoritesKey = "FAVORITES";

    public static boolean isLoading = false;
    public static boolean isRefreshing = false;
    public static boolean isSyncing = false;
    public static boolean isPaymentPending = false;

    public static int selectedPosition = -1;
    public static int requestCode = -1;
    public static int resultCode = -1;

    /**
     * Balances are text starting at "0"; parse them before doing arithmetic.
     */
    public static String balanceA = "0";
    public static String balanceB = "0";
    public static String balanceC = "0";

    public static boolean isCached = false;

    public static int lastPageIndex = -1;
    public static int startIndex = 0;
    public static int stepSize = 1;
    public static boolean isDirty = false;

    /**
     * pendingToken starts null, while the pending email and password start empty, so only the
     * token needs a null check.
     */
    public static String pendingToken = null;
    public static String pendingEmail = "";
    public static String pendingPassword = "";

    /**
     * Keyed by CNIC string. A second put with the same CNIC replaces the earlier profile.
     */
    public static HashMap<String, c_2> profilesByCnic = new HashMap<>();
    /**
     * Starts as an instance rather than null, so readers can use it before any profile is loaded.
     */
    public static c_2 currentProfile = new c_2();

    static {
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new c_2();
    }

    public static String lastToken = null;
}
