package jubilee.life.com.model;

/**
 * One insurance news entry; imageUrl stays null when it is not set.
 */
public class InsuranceNewsItem {
    public String title;
    public String id;
    public String imageUrl;
}
