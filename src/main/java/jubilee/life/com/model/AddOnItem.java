/*
 * Holds one add-on offer; all five fields are public strings that start null.
 */
package jubilee.life.com.model;

public class AddOnItem {
    public String name;
    public String description;
    public String sumAssured;
    public String price;
    public String whyBuy;
}
