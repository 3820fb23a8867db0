package jubilee.life.com.model;

/**
 * Plain data holder; any field not set stays null.
 */
public class AddOnItem {
    public String code;
    public String description;
    public String type;
    public String value;
    public String status;
}
