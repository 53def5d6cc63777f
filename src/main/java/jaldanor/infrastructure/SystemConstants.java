/*
 * Holds app-wide constants; the server URLs are fixed once, at class load, from the
 * youguessme.restUrl system property.
 */
package jaldanor.infrastructure;

public class SystemConstants {
    public static final int PROFILE_PICTURE_INTENT_KEY = 1;

    // The system property youguessme.restUrl points the app at another server, such as the one in
    // stubs/, which serves the pictures under uploads/profilepictures/.
    public static final String REST_URL = System.getProperty("youguessme.restUrl", "http://192.168.1.2/YouGuessMe.Web/");
    /**
     * When the property is set, the picture path is appended to REST_URL, so the property value
     * should end with a slash.
     */
    public static final String PROFILEPICTURE_SERVERURL = System.getProperty("youguessme.restUrl") == null
            ? "http://api.app.example/uploads/profilepictures/" : REST_URL + "uploads/profilepictures/";
}
