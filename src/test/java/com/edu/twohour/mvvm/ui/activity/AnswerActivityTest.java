/*
 * Robolectric tests drive the question-bank practice screen, opening it with a "userType" extra
 * after Edu.login has stored a student. The first test expects the "R1" type to stop at a dialog
 * with the collect layout hidden. The second seeds the "answer" preferences with three cached
 * questions and walks the pager through answering, jumping, settings and recite mode, checking
 * views and stored preferences. Order matters, because each Edu.page call asserts that the pager's
 * current item is the position it asks for.
 */
package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager2.widget.ViewPager2;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.edu.twohour.model.entity.Question;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import app.verify.LoginSession;
import utils.PrefsHelper;

/** Question-bank practice, up to the quiz server, and its settings. */
@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

    /**
     * Stores the login first so the screen finds a user, then runs the activity through setup so
     * its views exist before any assertion.
     */
    private AnswerActivity open(String userType) {
        Edu.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class).putExtra("userType", userType);
        return Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
    }

    @Test
    public void practiceLogsInToTheQuizServerFirst() throws InterruptedException {
        // The "R1" type is expected to go through the quiz-server login, so the test waits for a
        // dialog rather than for questions.
        AnswerActivity activity = open("R1");
        // The quiz-server login stops in the app; the screen says so.
        assertNotNull(Edu.awaitDialog());
        // The collect button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.collect_layout).getVisibility());
    }

    /**
     * stxh and stnr both take the stem text, and every question gets stsx "1" and the same four
     * option texts. The assertions below show sttx choosing the page kind: "2" gives options A to
     * D, "1" gives true/false, and "3" gives multi-choice with a confirm button.
     */
    private static Question question(String sttx, String stnr, String stda) {
        Question question = new Question();
        question.stxh = stnr;
        question.stsx = "1";
        question.sttx = sttx;
        question.stnr = stnr;
        question.xzdaa = "减速";
        question.xzdab = "鸣笛";
        question.xzdac = "加速";
        question.xzdad = "停车";
        question.stda = stda;
        return question;
    }


    @Test
    public void settingsKeepFontSizeAutoFlipAndVibration() throws InterruptedException {
        // The questions come from the copy an earlier load saved, as the quiz server is out of reach.
        Question picture = question("2", "单选题干", "A");
        // Only the first question is changed to stsx "2" with an image path, and its title,
        // content and options are still expected on screen.
        picture.stsx = "2";
        picture.txlj = "https://cdn.example/1.png";
        PrefsHelper prefs = PrefsHelper.get("answer");
        // The list is stored as Gson JSON under "questions_1", whose suffix is the same "1" later
        // passed as userType.
        prefs.putString("questions_1", new Gson().toJson(Arrays.asList(picture,
                question("1", "判断题干", "Y"), question("3", "多选题干", "AB"))));
        LoginSession.saveLogin("token", "13800000000");
        AnswerActivity activity = open("1");
        ViewPager2 pager = activity.findViewById(R.id.question_pager);
        // Edu.await returns quietly on timeout, so a load that never finishes fails at the page
        // lookup that follows.
        Edu.await(() -> pager.getAdapter().getItemCount() == 3);
        View single = Edu.page(activity, R.id.question_pager, 0);
        OnScreen.assertShown(pager, single, single.findViewById(R.id.tv_answer_title), single.findViewById(R.id.tv_answer_content),
                single.findViewById(R.id.cb_option_a), single.findViewById(R.id.cb_option_d));
        activity.findViewById(R.id.settings_button).performClick();
        // The settings popup's content view is kept in `settings` and used again after the jump
        // popup has replaced it as the latest popup.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View settings = popup.getContentView();
        ((MaterialButtonToggleGroup) settings.findViewById(R.id.font_size_group)).check(R.id.font_size_large);
        // 20 sp is converted to pixels with the screen's display metrics and compared with a delta
        // of 0, so the title size must match exactly; the same 20 is read back later as
        // "font_size".
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, activity.getResources().getDisplayMetrics());
        assertEquals(large, ((TextView) Edu.page(activity, R.id.question_pager, 0).findViewById(R.id.tv_answer_title)).getTextSize(), 0f);
        // A right answer turns to the next page after half a second.
        Edu.page(activity, R.id.question_pager, 0).findViewById(R.id.cb_option_a).performClick();
        // Advancing the main looper by exactly 500 ms lets the delayed flip run, and Edu.page then
        // requires the current item to be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View judge = Edu.page(activity, R.id.question_pager, 1);
        OnScreen.assertShown(judge.findViewById(R.id.cb_option_true), judge.findViewById(R.id.cb_option_false));
        assertEquals("1", ((TextView) activity.findViewById(R.id.correct_count)).getText().toString());
        // The jump field takes a question number.
        activity.findViewById(R.id.progress_text).performClick();
        // A second lookup is needed because the latest popup is now the jump dialog, not the
        // settings one.
        View jump = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) jump.findViewById(R.id.jump_input)).setText("3");
        jump.findViewById(R.id.jump_confirm).performClick();
        // The typed "3" counts from one, so the pager lands on position 2 and the progress text
        // reads "3/3".
        View multi = Edu.page(activity, R.id.question_pager, 2);
        OnScreen.assertShown(multi.findViewById(R.id.cb_option_c), multi.findViewById(R.id.btn_confirm));
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
        ((Switch) settings.findViewById(R.id.auto_flip_switch)).setChecked(false);
        ((Switch) settings.findViewById(R.id.beep_switch)).setChecked(false);
        // Defaults of 0f and true make these checks fail if the font and switch changes were never
        // written to the "answer" preferences.
        assertEquals(20f, prefs.getFloat("font_size", 0f), 0f);
        assertTrue(!prefs.getBoolean("auto_flip", true));
        assertTrue(!prefs.getBoolean("beep", true));
        // Recite mode shows each question with its answer.
        ((ToggleButton) activity.findViewById(R.id.mode_toggle)).setChecked(true);
        // Recite mode returns the pager to position 0, and its subtitle shows answer "A", the key
        // of the first seeded question.
        View read = Edu.page(activity, R.id.question_pager, 0);
        OnScreen.assertShown(read.findViewById(R.id.tv_question_title), read.findViewById(R.id.iv_answer_status),
                read.findViewById(R.id.tv_answer_subtitle));
        assertTrue(((TextView) read.findViewById(R.id.tv_answer_subtitle)).getText().toString().contains("正确答案：A"));
    }
}
