/*
 * A plain holder that Gson fills in Catalogue.load, with each field read from its underscored key,
 * such as sum_assured.
 */
package jubilee.life.com.model;

/**
 * One insurance product of the catalogue; any field not set stays null.
 */
public class NoticeInfo {
    public String id;
    public String name;
    public String imageUrl;
    public String sumAssured;
    public String premium;
    public String details;
    public String description;
    public String pdfUrl;
    public String whyBuy;
    public String thingsToNote;
}
