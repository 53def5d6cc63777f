/*
 * Body of userRegister with the username, personal names, e-mail and password.
 */
package jaldanor.model.datatransferobject;

public class UserRegisterVM {
    public String Username;
    public String Name;
    public String Surname;
    public String EMail;
    public String Password;
}
