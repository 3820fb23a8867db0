package jubilee.life.com.model;

/**
 * One benefit row; any field not set stays null.
 */
public class Benefit {
    public String name;
    public String value;
    public String description;
    public String status;
}
