/*
 * Wraps one int Value, as returned by the count and row-version endpoints.
 */
package jaldanor.model.datatransferobject;

public class NumericResult {
    public int Value;
}
