package jubilee.life.com.model;

/**
 * One premium deposit row of a policy; any field not set stays null.
 */
public class PremiumDepositItem {
}
