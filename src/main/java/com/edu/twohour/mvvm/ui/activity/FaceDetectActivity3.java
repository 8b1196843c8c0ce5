package com.edu.twohour.mvvm.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Minimal shell so that VideoActivity's face check compiles in issue 7's build. The face screen
 * itself belongs to issue 8, whose version replaces this file at merge.
 */
public class FaceDetectActivity3 extends AppCompatActivity {
}
