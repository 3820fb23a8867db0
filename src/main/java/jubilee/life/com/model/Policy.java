package jubilee.life.com.model;

/**
 * The premium is held as text; parse it before summing or comparing.
 */
public class Policy {
    public String policyNo;
    public String productName;
    public String status;
    public String premium;
}
