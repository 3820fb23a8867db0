package jubilee.life.com.model;

/**
 * Allocation and return rate are text; parse them before any arithmetic.
 */
public class FundItem {
    public String fundName;
    public String allocation;
    public String returnRate;
}
