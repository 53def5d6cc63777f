/*
 * Body of userLoginWithFacebook. Birthday is a Date, serialized with Gson's default date format
 * because no adapter is registered in the helpers.
 */
package jaldanor.model.datatransferobject;

import java.util.Date;

public class LoginWithFacebookVM {

    public String EMail;

    public String Name;
    public String Surname;
    public String Gender;
    public Date Birthday;
    public String AccessToken;


    public String FacebookUserId;
    public String ProfilePicture;



}
