package jubilee.life.com.model;

/**
 * id is a string; it is appended to the detail page path as it is.
 */
public class NotificationItem {
    public String content;
    public String thumbImage;
    public String id;
    public String title;
}
