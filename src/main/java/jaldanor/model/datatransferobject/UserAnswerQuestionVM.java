/*
 * One question with the user's own answer selections, read by getUserAnswers and getQuestionForMe
 * and sent back as a list to answerTheQuestions. RowVersion travels with each item.
 */
package jaldanor.model.datatransferobject;

public class UserAnswerQuestionVM {
    public int UserID;
    public int Answer1ID;
    public int Answer2ID;
    public String Answer1Text;
    public boolean Answer1Selected;

    public String Answer2Text;

    public boolean Answer2Selected;

    public int QuestionID;
    public String QuestionText;


    public int RowVersion;


}
