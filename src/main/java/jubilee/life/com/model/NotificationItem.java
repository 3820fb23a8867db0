package jubilee.life.com.model;

/**
 * unreadCount is a string, so parse it before incrementing or comparing.
 */
public class NotificationItem {
    public String message;
    public String time;
    public String unreadCount;
    public String title;
}
