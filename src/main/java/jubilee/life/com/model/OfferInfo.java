/*
 * A holder that Gson fills in Catalogue.load from underscored keys; the map starts out empty, so a
 * card without prices gives an empty map, not null.
 */
package jubilee.life.com.model;

import java.util.HashMap;

/**
 * One health card of the catalogue, with its price per age band; any field not set stays null.
 */
public class OfferInfo {
    public String planId;
    public String title;
    public String details;
    public String imageUrl;
    public String pdfUrl;
    public String message;
    public String note;
    /**
     * Price per age band, keyed "18-29", "30-39", "40-49" and "50-59".
     */
    public HashMap<String, String> prices = new HashMap<>();
}
