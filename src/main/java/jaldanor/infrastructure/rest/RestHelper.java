/*
 * Holds one shared Retrofit client for the JSON API and rebuilds it whenever the bearer token
 * changes. The constructor and both token methods run the same sequence: setOkHttpClient replaces
 * the okHttpClient field, then a new Retrofit is built over it and a fresh YouGuessMeService proxy
 * is created. Callers should fetch the service again after a token change rather than keep an old
 * reference. Token changes are also forwarded to RestUploadHelper, so both singletons carry the
 * same credentials.
 */
package jaldanor.infrastructure.rest;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jaldanor.infrastructure.SystemConstants;
import jaldanor.infrastructure.SystemHelpers;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;

public class RestHelper {

    /**
     * Kept in a static field, so every caller shares the same client, proxy and isAuthenticated
     * flag.
     */
    private static RestHelper instance = null;

    Retrofit retrofit;
    OkHttpClient okHttpClient;
    private YouGuessMeService service;

    /**
     * Reflects only the last SetAuthToken or ResetAuthToken call, not whether the server accepted
     * the token.
     */
    public boolean isAuthenticated = false;

    public static RestHelper getInstance() {
        if (instance == null) {
            instance = new RestHelper();
        }
        return instance;
    }

    /**
     * Starts unauthenticated. setOkHttpClient must run first because the builder's
     * client(okHttpClient) reads the field it assigns.
     */
    RestHelper() {
        setOkHttpClient(null);
        retrofit = new Retrofit.Builder()
                .baseUrl(SystemConstants.REST_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(YouGuessMeService.class);
    }

    /**
     * Returns null when the connectivity check fails, so callers must null-check before using a
     * call. It must run on a thread that can show a Toast.
     */
    public YouGuessMeService getService(Context ctx) {
        YouGuessMeService s = null;
        if (SystemHelpers.isInternetAvailable(ctx)) {
            s = service;
        } else {
            Toast.makeText(ctx, "No Network Connection. Please Check Your Connection.", Toast.LENGTH_LONG).show();
        }
        return s;
    }

    /**
     * Only assigns okHttpClient. Retrofit and service are not rebuilt here, so calling this alone
     * does not change the proxy callers get. Both branches use 60-second read and write timeouts.
     */
    public void setOkHttpClient(final String oAuthToken) {

        OkHttpClient.Builder builder = new OkHttpClient
                .Builder()
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);


        if (oAuthToken != null) {

            okHttpClient = builder
                    .addInterceptor(new Interceptor() {

                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();

                            // header() replaces any existing value with that name, so these
                            // override per-endpoint Accept or Authorization headers.
                            // method(original.method(), original.body()) keeps the verb and body
                            // unchanged.
                            Request.Builder requestBuilder = original.newBuilder()
                                    .header("Accept", "application/json")
                                    .header("Authorization", "Bearer " + oAuthToken)
                                    .method(original.method(), original.body());

                            Request request = requestBuilder.build();
                            return chain.proceed(request);
                        }
                    }).build();

        } else {
            okHttpClient = builder

                    .build();
        }


    }


    /**
     * Null or empty tokens are ignored, leaving the current client and flag as they were. For
     * example, SetAuthToken("") changes nothing.
     */
    public void SetAuthToken(String oAuthToken) {
        if (oAuthToken != null && !oAuthToken.isEmpty()) {
            isAuthenticated = true;
            setOkHttpClient(oAuthToken);
            retrofit = new Retrofit.Builder()
                    .baseUrl(SystemConstants.REST_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retrofit.create(YouGuessMeService.class);
            RestUploadHelper.getInstance().SetAuthToken(oAuthToken);
        }
    }

    /**
     * Always drops the token, even when none was set, and resets the upload helper so both clients
     * go back to sending no Authorization header.
     */
    public void ResetAuthToken() {
        isAuthenticated = false;
        setOkHttpClient(null);

        retrofit = new Retrofit.Builder()
                .baseUrl(SystemConstants.REST_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(YouGuessMeService.class);
        RestUploadHelper.getInstance().ResetAuthToken();
    }

}
