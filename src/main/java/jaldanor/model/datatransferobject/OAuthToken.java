/*
 * Field names are snake_case so Gson matches the response keys without SerializedName. expires_in
 * is parsed as an int.
 */
package jaldanor.model.datatransferobject;

// Response of the "token" endpoint
public class OAuthToken {
        public String access_token;
        public String token_type;
        public int expires_in;
}
