/*
 * A holder that Gson fills in Catalogue.load from underscored keys, such as sum_assured and
 * image_url.
 */
package jubilee.life.com.model;

/**
 * One Jubilee card of the catalogue; any field not set stays null.
 */
public class PolicyPlan {
    public String id;
    public String title;
    public String sumAssured;
    public String price;
    public String details;
    public String imageUrl;
    public String pdfUrl;
    public String message;
    public String note;
}
