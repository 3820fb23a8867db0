package jubilee.life.com.model;

/**
 * The sum assured is held as text; parse it before summing or comparing.
 */
public class Policy {
    public String policyNumber;
    public String plan;
    public String commencementDate;
    public String sumAssured;
}
