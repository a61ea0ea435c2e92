/*
 * Holds one labelled value for display, flagged when it is a rating out of maxScore.
 */
package au.com.welberia.carinspector.model;

public class Specification {
    public String key;
    public String value;
    public boolean isRating = false;
    public boolean isBestInClass = false;
    public int maxScore;
    public String columnKey;
    public String ratingSuffix;

    /**
     * Defaults maxScore to 5. isBestInClass, columnKey and ratingSuffix stay false or null until
     * set directly.
     */
    public Specification(String key, String value, boolean isRating) {
        this.key = key;
        this.value = value;
        this.isRating = isRating;
        this.maxScore = 5;
    }

    public Specification(String key, String value, boolean isRating, int maxScore) {
        this.key = key;
        this.value = value;
        this.isRating = isRating;
        this.maxScore = maxScore;
    }
}
