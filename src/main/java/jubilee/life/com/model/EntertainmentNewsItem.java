/*
 * Holds one news article as public strings, its links included, each null until set.
 */
package jubilee.life.com.model;

public class EntertainmentNewsItem {
    public String id;
    public String title;
    public String description;
    public String imageUrl;
    public String url;
    public String author;
    public String publishedAt;
}
