package jubilee.life.com.model;

/**
 * One insurance news entry; url stays null when it is not set.
 */
public class InsuranceNewsItem {
    public String title;
    public String description;
    public String url;
}
