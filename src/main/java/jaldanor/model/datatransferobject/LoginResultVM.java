/*
 * Result of signIn and userLoginWithFacebook: a success flag, the user ID, and an error message.
 */
package jaldanor.model.datatransferobject;

public class LoginResultVM {
    public boolean IsSucceed;
    public int UserId;
    public String ErrorMessage;
}
