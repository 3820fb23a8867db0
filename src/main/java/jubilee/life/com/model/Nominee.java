package jubilee.life.com.model;

/**
 * Benefit percentage and age are raw strings; validate them before numeric use.
 */
public class Nominee {
    public String beneficiary;
    public String relation;
    public String benefitPercentage;
    public String age;
}
