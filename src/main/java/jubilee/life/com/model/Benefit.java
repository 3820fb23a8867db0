/*
 * Holds one policy benefit; dates and sum assured are text, null until set.
 */
package jubilee.life.com.model;

public class Benefit {
    public String description;
    public String commenceDate;
    public String terminationDate;
    public String sumAssured;
}
