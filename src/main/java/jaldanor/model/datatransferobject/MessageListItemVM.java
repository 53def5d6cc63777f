/*
 * One entry from getMessageList: the other user's ID, name and picture, plus a content and time
 * string.
 */
package jaldanor.model.datatransferobject;

public class MessageListItemVM {
    public int OtherUserId;
    public String OtherUserName;
    public String Content;
    public String Time;


    public String OtherUserProfilePicture;
}
