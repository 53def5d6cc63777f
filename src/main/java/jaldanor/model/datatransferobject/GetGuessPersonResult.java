/*
 * Response of guess-person calls: a GuessPersonVM payload plus a success flag and a message.
 */
package jaldanor.model.datatransferobject;

public class GetGuessPersonResult {

    public GuessPersonVM Data;
    public boolean IsSucceed;
    public String Message;

}
