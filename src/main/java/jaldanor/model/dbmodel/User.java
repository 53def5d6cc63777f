/*
 * Holds one user's profile record and decides whether that user may take part in actions. A user
 * passes when the profile picture is set and differs from the default picture file name held in
 * the app's string resources, the birth date and gender are non-empty, and the stored answer count
 * equals the required count. One check returns only a yes or no; the other also fills a caller's
 * list with the name of each failing field. The answer count is fetched on first need and then
 * cached in the object.
 */
package jaldanor.model.dbmodel;

import android.content.Context;

import java.util.ArrayList;

import jaldanor.controller.UserAnswerController;
import jaldanor.infrastructure.StaticValues;
import jaldanor.youguessme.R;

public class User
{
    public int ID;
    public String Name;
    public String Surname;
    public String Username;
    public String ProfilePicture;
    public String FacebookUserID;
    public String Longitude;
    public String Latitude;
    public String BirthDate;
    public String Gender;
    public int GuessedMeCount;
    public int IGuessedCount;
    public String EMail;
    public int RowVersion;

    /**
     * Cached answer count; zero means "not loaded yet", so a user with no answers queries the
     * controller again on every check.
     */
    int AnswersCount;

    public Boolean IsUserAvailableForAnyAction(Context applicationContext)
    {

        return (this.ProfilePicture != null && this.ProfilePicture.length() != 0 && !this.ProfilePicture.equals(applicationContext.getResources().getString(R.string.default_profile_picture_filename))
                && this.BirthDate != null && this.BirthDate.length() != 0
                && this.Gender != null && this.Gender.length() != 0
                && isUserAnsweredAllRequiredQuestions(applicationContext));
    }

    /**
     * The list is cleared first, so anything the caller put in it is lost; a null list throws
     * before any check runs.
     */
    public Boolean IsUserAvailableForAnyAction(ArrayList<String> invalidData, Context applicationContext)
    {
        invalidData.clear();

        if (this.BirthDate == null || this.BirthDate.length() == 0)
            invalidData.add("BirthDate");
        if (this.Gender == null || this.Gender.length() == 0)
            invalidData.add("Gender");
        if (this.ProfilePicture == null || this.ProfilePicture.length() == 0 || this.ProfilePicture.equals(applicationContext.getResources().getString(R.string.default_profile_picture_filename)))
            invalidData.add("ProfilePicture");
        if (!isUserAnsweredAllRequiredQuestions(applicationContext))
            invalidData.add("AnsweredAllQuestions");


        return (invalidData.size() == 0);
    }

    public Boolean isUserAnsweredAllRequiredQuestions(Context applicationContext)
    {
        // Once a nonzero count is cached it is not refreshed, so answers saved later are not seen
        // by this object.
        if (AnswersCount == 0)
        {
            UserAnswerController userAnswerController = new UserAnswerController(applicationContext);
            AnswersCount = userAnswerController.getUserAnswerCount(ID);
        }
        // Exact equality: with a required count of 10, both 7 and 12 stored answers give false.
        return (AnswersCount == StaticValues.getInstance(applicationContext).getRequiredAnswerCount());
    }
}
