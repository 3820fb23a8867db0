package jubilee.life.com.model;

/**
 * Units and value are text; parse them before any arithmetic.
 */
public class FundItem {
    public String fundId;
    public String fundUnits;
    public String fundValue;
}
