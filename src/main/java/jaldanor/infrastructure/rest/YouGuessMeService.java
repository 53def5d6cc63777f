/*
 * Declares the JSON API for Retrofit. Each method maps to a path relative to
 * SystemConstants.REST_URL and returns a Call that the caller executes or enqueues. Bodies are
 * serialized, and responses parsed, by the Gson converter that RestHelper installs, so DTO field
 * names must match the server's JSON keys. Credentials travel in the interceptor's Authorization
 * header, not as parameters, except for token. Instances come from RestHelper.getService, which
 * returns null when offline.
 */
package jaldanor.infrastructure.rest;

import java.util.List;

import jaldanor.model.datatransferobject.ExceptIdParam;
import jaldanor.model.datatransferobject.GetGuessPersonResult;
import jaldanor.model.datatransferobject.GuessResultVM;
import jaldanor.model.datatransferobject.GuessedListVM;
import jaldanor.model.datatransferobject.InsertGuessResultParam;
import jaldanor.model.datatransferobject.IntegerCollectionParam;
import jaldanor.model.datatransferobject.LoginResultVM;
import jaldanor.model.datatransferobject.LoginWithFacebookVM;
import jaldanor.model.datatransferobject.MessageListItemVM;
import jaldanor.model.datatransferobject.MessageVM;
import jaldanor.model.datatransferobject.NewMessageVM;
import jaldanor.model.datatransferobject.NonQueryProcessResult;
import jaldanor.model.datatransferobject.NumericResult;
import jaldanor.model.datatransferobject.OAuthToken;
import jaldanor.model.datatransferobject.UserAnswerQuestionVM;
import jaldanor.model.datatransferobject.UserLoginVM;
import jaldanor.model.datatransferobject.UserRegisterVM;
import jaldanor.model.dbmodel.User;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface YouGuessMeService {
    @POST("api/user/register")
    Call<NonQueryProcessResult> userRegister(@Body UserRegisterVM user);

    @POST("api/user/signIn")
    Call<LoginResultVM> signIn(@Body UserLoginVM user);

    @POST("api/user/loginWithFacebook")
    Call<LoginResultVM> userLoginWithFacebook(@Body LoginWithFacebookVM user);

    /**
     * Sends the three values as form-encoded fields rather than JSON. Unlike the other paths, this
     * one has no api/ prefix.
     */
    @POST("token")
    @FormUrlEncoded
    Call<OAuthToken> token(@Field("grant_type") String grant_type, @Field("username") String username,@Field("password") String password);

    @GET("api/message/getMessageList")
    Call<List<MessageListItemVM>> getMessageList();

    /**
     * Both user IDs and the page number go in the query string of a GET.
     */
    @GET("api/message/getMessages")
    Call<List<MessageVM>> getMessages (@Query("user1Id") int currentUserId,
                                       @Query("user2Id") int otherUserId,
                                       @Query("page") int page);

    /**
     * Same user pair as getMessages, with lastSeenMessageId in place of page.
     */
    @GET("api/message/checkForNewMessages")
    Call<List<MessageVM>> checkForNewMessages(@Query("user1Id") int currentUserId,
                                              @Query("user2Id") int otherUserId,
                                              @Query("lastSeenMessageId") int lastSeenMessageId);


    @POST("api/message/insertMessage")
    Call<NonQueryProcessResult> insertMessage(@Body NewMessageVM newMessage);

    /**
     * The IDs are wrapped in IntegerCollectionParam, so they are sent under the JSON key
     * Collection.
     */
    @POST("api/message/markMessageAsSeen")
    Call<NonQueryProcessResult> markMessageAsSeen(@Body IntegerCollectionParam param);

    /**
     * Gson reads the response as a bare JSON number rather than a wrapper object.
     */
    @GET("api/guess/getRequiredAnswerCount")
    Call<Integer> getRequiredAnswerCount();

    @GET("api/user/getUserAnswers")
    Call<List<UserAnswerQuestionVM>> getUserAnswers();

    @GET("api/user/getUserById")
    Call<User> getUserById(@Query("userId") int id);

    /**
     * Sends the database model User directly as the JSON body instead of a DTO.
     */
    @POST("api/user/updateUser")
    Call<NonQueryProcessResult> updateUser (@Body User user);

    // The part name also carries the file name into the Content-Disposition header
    @POST("api/user/uploadprofilepicture")
    @Multipart
    Call<NonQueryProcessResult> upload(@Part("myfile\"; filename=\"image.png\" ") RequestBody file,
                                      @Part("description") RequestBody description);

    /**
     * The list is serialized as a top-level JSON array.
     */
    @POST("api/user/answerTheQuestions")
    Call<NonQueryProcessResult> answerTheQuestions(@Body List<UserAnswerQuestionVM> list);

    /**
     * The e-mail is sent as a query parameter of a GET.
     */
    @GET("api/user/sendMailToResetPassword")
    Call<NonQueryProcessResult> sendMailToResetPassword(@Query("email") String email);

    /**
     * NumericResult wraps a single Value, here a count.
     */
    @GET("api/user/getGuessedMeCount")
    Call<NumericResult> getGuessedMeCount();

    @GET("api/user/getGuessedMeList")
    Call<List<GuessedListVM>> getGuessedMeList();


    @GET("api/guess/getGuessedMeResult")
    Call<GuessResultVM> getGuessedMeResult(@Query("userId") int userId);


    @GET("api/guess/getIGuessedResult")
    Call<GuessResultVM> getIGuessedResult(@Query("userId") int userId);

    @GET("api/user/getRowVersion")
    Call<NumericResult> getUserRowVersion();


    @GET("api/user/getIGuessedCount")
    Call<NumericResult> getIGuessedCount();


    @GET("api/user/getIGuessedList")
    Call<List<GuessedListVM>> getIGuessedList();

    /**
     * An ExceptIdParam left untouched sends an empty exclusion list with Count 1.
     */
    @POST("api/guess/getGuessPerson")
    Call<GetGuessPersonResult> getGuessPerson(@Body ExceptIdParam exceptIdParam);

    @POST("api/guess/getGuessPersonByUserId")
    Call<GetGuessPersonResult> getGuessPersonByUserId(@Query("userId") int userId);


    /**
     * Questions reuse GuessPersonQuestionVM, so each carries its Answer1Selected and
     * Answer2Selected flags.
     */
    @POST("api/guess/insertGuessResult")
    Call<GuessResultVM> insertGuessResult(@Body InsertGuessResultParam param);

    /**
     * Takes the same ExceptIdParam shape as getGuessPerson but returns UserAnswerQuestionVM items.
     */
    @POST("api/user/getQuestionForMe")
    Call<List<UserAnswerQuestionVM>> getQuestionForMe(@Body ExceptIdParam param);



}
