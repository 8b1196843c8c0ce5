package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.brilaza.systemjx.R;
import com.google.android.material.button.MaterialButtonToggleGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.PrefsHelper;

/** EL-16..EL-18: question-bank practice, up to the quiz server, and its settings. */
@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

    private AnswerActivity open(String userType) {
        Edu.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class).putExtra("userType", userType);
        return Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
    }

    @Test
    public void practiceLogsInToTheQuizServerFirst() throws InterruptedException {
        AnswerActivity activity = open("R1");
        // The quiz-server login stops in the app; the screen says so.
        assertNotNull(Edu.awaitDialog());
        // The collect button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.collect_layout).getVisibility());
    }

    @Test
    public void settingsKeepFontSizeAutoFlipAndVibration() {
        AnswerActivity activity = open("1");
        activity.findViewById(R.id.settings_button).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View settings = popup.getContentView();
        ((MaterialButtonToggleGroup) settings.findViewById(R.id.font_size_group)).check(R.id.font_size_large);
        ((Switch) settings.findViewById(R.id.auto_flip_switch)).setChecked(false);
        ((Switch) settings.findViewById(R.id.beep_switch)).setChecked(false);
        PrefsHelper prefs = PrefsHelper.get("answer");
        assertEquals(20f, prefs.getFloat("font_size", 0f), 0f);
        assertTrue(!prefs.getBoolean("auto_flip", true));
        assertTrue(!prefs.getBoolean("beep", true));
    }
}
