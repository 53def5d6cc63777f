/*
 * Declares the single multipart upload endpoint used by RestUploadHelper. Calls run through that
 * helper's client, which sends a multipart/form-data Accept header and the bearer token once one
 * is set.
 */
package jaldanor.infrastructure.rest;

import jaldanor.model.datatransferobject.NonQueryProcessResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface YouGuessMeUploadService {


    // The part name also carries the file name into the Content-Disposition header
    @POST("api/user/uploadprofilepicture")
    @Multipart
    Call<NonQueryProcessResult> upload(@Part("myfile\"; filename=\"image.png\" ") RequestBody file,
                                      @Part("description") RequestBody description);


}
