/*
 * Plain data holder pairing a user's answer with its question texts.
 */
package jaldanor.model.dbmodel;

public class UserAnswer {

    public int AnswerID;
    public int QuestionID;
    public int UserID;
    public String AnswerText;
    public String QuestionText;
}
