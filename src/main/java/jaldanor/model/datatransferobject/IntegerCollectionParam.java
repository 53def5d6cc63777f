/*
 * Wraps a list of integers under the JSON key Collection, as sent by markMessageAsSeen.
 */
package jaldanor.model.datatransferobject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IntegerCollectionParam {

    @SerializedName("Collection")
    public ArrayList<Integer> Collection;
}
