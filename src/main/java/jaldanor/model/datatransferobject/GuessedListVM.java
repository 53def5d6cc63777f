/*
 * Row of the guessed lists. FalseCount and TrueCount are strings, while BirthYear is an int.
 */
package jaldanor.model.datatransferobject;

public class GuessedListVM {
    public int UserId;
    public String Name;
    public String FalseCount;
    public String TrueCount;
    public String ProfilePicture;
    public String NameAge;
    public int BirthYear;

}
