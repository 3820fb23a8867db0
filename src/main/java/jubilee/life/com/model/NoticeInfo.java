package jubilee.life.com.model;

/**
 * One insurance product of the catalogue; any field not set stays null.
 */
public class NoticeInfo {
}
