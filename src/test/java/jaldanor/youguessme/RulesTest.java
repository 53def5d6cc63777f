/*
 * Checks app rules without driving screens: date parsing and whole-year ages in DateHelpers, the
 * completeness check on User, and how UserController and UserAnswerController keep local data.
 * Tests store a user id in StaticValues first, because getCurrentUser takes no id and the
 * completeness check is run for the stored user.
 */
package jaldanor.youguessme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import jaldanor.controller.UserAnswerController;
import jaldanor.controller.UserController;
import jaldanor.infrastructure.DateHelpers;
import jaldanor.infrastructure.StaticValues;
import jaldanor.model.datatransferobject.UserAnswerQuestionVM;
import jaldanor.model.dbmodel.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules under the jobs: dates and ages, completeness, and what local storage keeps. */
public class RulesTest extends AppTestBase {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void datesParseWithOrWithoutMillisecondsAndAgesCountWholeYears() {
        // Dates without milliseconds parse, and the seconds come through.
        assertEquals(30, DateHelpers.getDateTimeFromSqliteValue("2016-03-01T10:20:30").getSecondOfMinute());
        assertEquals(123, DateHelpers.getDateTimeFromSqliteValue("2016-03-01T10:20:30.123").getMillisOfSecond());
        // One day short of the twentieth anniversary counts 19 years, and the day itself counts
        // 20, so ages count whole years only.
        assertEquals(19, DateHelpers.getDiffYears(DateHelpers.getCalendar(2000, 5, 15), DateHelpers.getCalendar(2020, 5, 14)));
        assertEquals(20, DateHelpers.getDiffYears(DateHelpers.getCalendar(2000, 5, 15), DateHelpers.getCalendar(2020, 5, 15)));
    }

    @Test
    public void theDefaultPictureCountsAsMissing() {
        StaticValues.getInstance(context).setUserId(7);
        User user = new User();
        user.ID = 7;
        // The default picture's file name counts as no picture. Gender and birth date are filled
        // in so only the other gaps are listed.
        user.ProfilePicture = context.getString(R.string.default_profile_picture_filename);
        user.Gender = "f";
        user.BirthDate = "1990-01-01T00:00:00";
        ArrayList<String> missing = new ArrayList<>();
        assertFalse(user.IsUserAvailableForAnyAction(missing, context));
        // Missing items are listed in this order. AnsweredAllQuestions appears because no answers
        // were stored for user 7.
        assertEquals(Arrays.asList("ProfilePicture", "AnsweredAllQuestions"), missing);
    }

    @Test
    public void storageKeepsTheNewerUserAndReplacesAnswers() {
        StaticValues.getInstance(context).setUserId(8);
        UserController users = new UserController(context);
        User stored = new User();
        stored.ID = 8;
        stored.Name = "Newer";
        stored.RowVersion = 5;
        users.saveUser(stored);
        User older = new User();
        older.ID = 8;
        older.Name = "Older";
        older.RowVersion = 4;
        // RowVersion 4 is lower than the stored 5, so this save leaves the stored user in place.
        users.saveUser(older);
        assertEquals("Newer", users.getCurrentUser().Name);

        UserAnswerController answers = new UserAnswerController(context);
        answers.insertUserAnswers(Arrays.asList(answer(8, 1), answer(8, 2)));
        // A second insert for the same user replaces that user's answers instead of adding to
        // them, leaving only question 3.
        answers.insertUserAnswers(Arrays.asList(answer(8, 3)));
        assertEquals(1, answers.getUserAnswerCount(8));
        assertEquals(3, answers.getUserAnswers(8).get(0).QuestionID);
        // User 9's answers are stored and read back under user 9's own id.
        answers.insertUserAnswers(Arrays.asList(answer(9, 4)));
        assertEquals(4, answers.getUserAnswers(9).get(0).QuestionID);
    }

    /**
     * Only the first answer is marked selected; all other fields keep their defaults.
     */
    static UserAnswerQuestionVM answer(int userId, int questionId) {
        UserAnswerQuestionVM answer = new UserAnswerQuestionVM();
        answer.UserID = userId;
        answer.QuestionID = questionId;
        answer.Answer1Selected = true;
        return answer;
    }
}
