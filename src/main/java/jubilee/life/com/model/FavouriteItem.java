/*
 * Holds one saved favourite. CallbackHelper stores these with Gson by field name, so renaming a
 * field loses stored entries.
 */
package jubilee.life.com.model;

public class FavouriteItem {
    public String id;
    public String title;
    public String imageUrl;
    public String type;
    public String value;
}
