/*
 * Person carried in GetGuessPersonResult.Data, with the questions to answer. Latitude and
 * Longitude arrive as strings.
 */
package jaldanor.model.datatransferobject;

import java.util.ArrayList;

public class GuessPersonVM {

    public ArrayList<GuessPersonQuestionVM> Questions;
    public String Name;
    public String Latitude;
    public String Longitude;
    public int UserId;
    public int Age;
    public String ProfilePicture;

}
