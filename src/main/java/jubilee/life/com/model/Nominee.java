package jubilee.life.com.model;

/**
 * Share and date of birth are raw strings; validate them before numeric or date use.
 */
public class Nominee {
    public String name;
    public String relation;
    public String share;
    public String dateOfBirth;
}
