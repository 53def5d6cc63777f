/*
 * Common result of write calls. IsSucceed is a boxed Boolean, so it stays null when the key is
 * absent.
 */
package jaldanor.model.datatransferobject;

public class NonQueryProcessResult {

    public int RowVersion;
    public Boolean IsSucceed;
    public String Message;

}
