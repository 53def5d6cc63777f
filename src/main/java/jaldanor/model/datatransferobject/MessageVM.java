/*
 * Message returned by getMessages and checkForNewMessages, with both user IDs and names. SendTime
 * stays a string.
 */
package jaldanor.model.datatransferobject;

public class MessageVM {
    public int FromUserId;
    public int ToUserId;
    public int ID;
    public String Content;
    public String SendTime;
    public String FromUserName;
    public String ToUserName;
}
