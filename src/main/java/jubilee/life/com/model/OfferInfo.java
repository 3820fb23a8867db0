package jubilee.life.com.model;

/**
 * One health card of the catalogue, with its price per age band; any field not set stays null.
 */
public class OfferInfo {
}
