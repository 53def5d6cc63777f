/*
 * Body of insertMessage: the sender, recipient, ID and text of a message.
 */
package jaldanor.model.datatransferobject;

public class NewMessageVM {
    public int FromUserId;
    public int ToUserId;
    public int ID;
    public String Content;
}
