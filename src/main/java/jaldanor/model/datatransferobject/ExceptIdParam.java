/*
 * Request body for getGuessPerson and getQuestionForMe. Both fields start initialized, so an
 * untouched instance sends an empty list and Count 1.
 */
package jaldanor.model.datatransferobject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExceptIdParam {

    @SerializedName("ExceptIdCollection")
    public ArrayList<Integer> ExceptIdCollection=new ArrayList<Integer>();

    @SerializedName("Count")
    public int Count=1;


}
