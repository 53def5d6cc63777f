// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app calls, no network.
// The "me" request answers from the current Profile, which a test's own call sets.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    // Only the fields of the profile are known here; the requested field list is not narrowed.
    public void setParameters(Bundle parameters) {
    }

    public GraphResponse executeAndWait() {
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || profile == null) {
            // A missing token or Profile throws here, whereas the SDK's executeAndWait reports
            // failures through the response's error.
            throw new FacebookException("No signed-in Facebook user");
        }
        JSONObject me = new JSONObject();
        try {
            me.put("id", profile.getId());
            me.put("first_name", profile.getFirstName());
            me.put("last_name", profile.getLastName());
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        GraphResponse response = new GraphResponse(me);
        callback.onCompleted(me, response);
        return response;
    }
}
