/*
 * Outcome of a guess: true and false counts, a winner flag, and the two user IDs involved.
 */
package jaldanor.model.datatransferobject;

public class GuessResultVM {
    public int AboutUserId;
    public int FalseCount;
    public boolean IsWinner;
    public int QuizedUserId;

    public int TrueCount;
}
