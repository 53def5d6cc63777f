/*
 * Mirrors RestHelper for the multipart upload service: one shared OkHttpClient, a Retrofit built
 * over it, and a YouGuessMeUploadService proxy, all replaced together when the token changes. It
 * has no authenticated flag and no connectivity check. RestHelper's SetAuthToken and
 * ResetAuthToken call the methods of the same name here, keeping both clients on the same
 * credentials.
 */
package jaldanor.infrastructure.rest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jaldanor.infrastructure.SystemConstants;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;

public class RestUploadHelper {

    private static RestUploadHelper instance = null;
    Retrofit retrofit;
    OkHttpClient okHttpClient;
    private YouGuessMeUploadService service;

    public static RestUploadHelper getInstance() {
        if (instance == null) {
            instance = new RestUploadHelper();
        }
        return instance;
    }

    /**
     * Returns the proxy built at the last token change. A reference taken before SetAuthToken
     * keeps using the old client without the Authorization header.
     */
    public YouGuessMeUploadService getService() {
        return service;
    }

    /**
     * setOkHttpClient runs before the builder because client(okHttpClient) reads the field it
     * sets.
     */
    RestUploadHelper() {
        setOkHttpClient(null);
        retrofit = new Retrofit.Builder()
                .baseUrl(SystemConstants.REST_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(YouGuessMeUploadService.class);
    }


    /**
     * Only assigns okHttpClient and does not rebuild Retrofit. Timeouts are 60 seconds each way.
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

                            // Same bearer header as RestHelper, but Accept is multipart/form-data
                            // instead of application/json.
                            Request.Builder requestBuilder = original.newBuilder()
                                    .header("Accept", "multipart/form-data")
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
     * A null or empty token leaves the current client and proxy untouched.
     */
    public void SetAuthToken(String oAuthToken) {

        if (oAuthToken != null && !oAuthToken.isEmpty()) {
            setOkHttpClient(oAuthToken);
            retrofit = new Retrofit.Builder()
                    .baseUrl(SystemConstants.REST_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retrofit.create(YouGuessMeUploadService.class);
        }
    }

    /**
     * Unconditionally rebuilds the client without the interceptor, so later uploads carry no
     * Authorization header.
     */
    public void ResetAuthToken() {
        setOkHttpClient(null);

        retrofit = new Retrofit.Builder()
                .baseUrl(SystemConstants.REST_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(YouGuessMeUploadService.class);
    }


}
