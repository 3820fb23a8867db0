package jubilee.life.com.model;

/**
 * CallbackHelper serializes lists of these into preferences under the favourites key.
 */
public class FavouriteItem {
    public String fullName;
    public String contactNumber;
    public String phoneNumber;
    public String role;
    public String email;
}
