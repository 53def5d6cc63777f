package jaldanor.infrastructure;

public class SystemConstants {
    public static final int PROFILE_PICTURE_INTENT_KEY = 1;

    public static final String REST_URL = "http://192.168.1.2/YouGuessMe.Web/";
    public static final String PROFILEPICTURE_SERVERURL = "http://api.app.example/uploads/profilepictures/";
}
