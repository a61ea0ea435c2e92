/*
 * Pairs a left and a right specification under one column key, with the raw value kept beside
 * them.
 */
package au.com.welberia.carinspector.model;

public class Comparison {
    public Specification left;
    public Specification right;
    public String columnKey;
    public String rawValue;

    public Comparison(String columnKey, String rawValue, Specification left, Specification right) {
        this.left = left;
        this.right = right;
        this.columnKey = columnKey;
        this.rawValue = rawValue;
    }
}
