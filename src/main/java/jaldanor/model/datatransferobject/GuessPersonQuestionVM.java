/*
 * One two-choice question exchanged in guess calls. It carries two answer IDs and texts, a
 * Selected flag per answer, TrueAnswerID, and the question's ID and text. SerializedName pins each
 * JSON key, so renaming a Java field keeps the wire format.
 */
package jaldanor.model.datatransferobject;

import com.google.gson.annotations.SerializedName;

public class GuessPersonQuestionVM
{

    @SerializedName("Answer1ID")
    public int Answer1ID;

    @SerializedName("Answer2ID")
    public int Answer2ID;

    @SerializedName("Answer1Text")
    public String Answer1Text;


    @SerializedName("Answer1Selected")
    public boolean Answer1Selected;

    @SerializedName("Answer2Text")
    public String Answer2Text;

    @SerializedName("Answer2Selected")
    public boolean Answer2Selected;

    @SerializedName("TrueAnswerID")
    public int TrueAnswerID;

    @SerializedName("QuestionText")
    public String QuestionText;

    @SerializedName("QuestionID")
    public int QuestionID;

}
