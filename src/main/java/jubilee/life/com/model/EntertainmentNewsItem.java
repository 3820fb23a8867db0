package jubilee.life.com.model;

/**
 * One news article; any field not set stays null.
 */
public class EntertainmentNewsItem {
    public String title;
    public String description;
    public String imageUrl;
    public String time;
    public String sourceName;
    public String publishedAt;
}
