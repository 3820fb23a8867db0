/*
 * Pairs a plan's name with its status, both plain strings, null until set.
 */
package jubilee.life.com.model;

public class PlanInfo {
    public String name;
    public String status;
}
