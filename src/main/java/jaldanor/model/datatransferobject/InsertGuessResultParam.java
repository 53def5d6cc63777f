/*
 * Body of insertGuessResult: the user the guess is about, plus the questions with their
 * answer-selection flags.
 */
package jaldanor.model.datatransferobject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InsertGuessResultParam {

    @SerializedName("AboutUserId")
    public int AboutUserId;


    @SerializedName("Questions")
    public ArrayList<GuessPersonQuestionVM> Questions;
}
