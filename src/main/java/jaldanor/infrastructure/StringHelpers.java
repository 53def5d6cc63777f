/*
 * Treats any string containing an at sign as a valid email; null throws.
 */
package jaldanor.infrastructure;

public class StringHelpers {
    public static boolean isEmailValid(String email) {
        // TODO: May not be accurate to detect valid email addresses. Needs a better solution
        return email.contains("@");
    }
}
