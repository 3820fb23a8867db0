package jubilee.life.com.model;

/**
 * One Jubilee card of the catalogue; any field not set stays null.
 */
public class PolicyPlan {
}
