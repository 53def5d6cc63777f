/*
 * Body of signIn, sending Username and Password as JSON fields.
 */
package jaldanor.model.datatransferobject;

public class UserLoginVM {

    public String Username;
    public String Password;

}
