/*
 * Every field, dates and amount included, is a string, so any parsing or formatting is left to the
 * code that reads it.
 */
package jubilee.life.com.model;

/**
 * One premium deposit row of a policy; any field not set stays null.
 */
public class PremiumDepositItem {
    public String prNo;
    public String collectionDate;
    public String premiumType;
    public String paymentMode;
    public String instrumentNo;
    public String instrumentDate;
    public String instrumentStatus;
    public String amount;
}
