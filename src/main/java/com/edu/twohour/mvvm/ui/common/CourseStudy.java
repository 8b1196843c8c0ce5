/*
 * Contract for a study screen that reports progress and accepts launch intents.
 */
package com.edu.twohour.mvvm.ui.common;

import android.content.Intent;

public interface CourseStudy {
    int getStudyProgress();

    void applyIntent(Intent intent);
}
