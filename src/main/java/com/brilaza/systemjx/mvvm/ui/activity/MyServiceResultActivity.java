package com.brilaza.systemjx.mvvm.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The "application sent" page. Its screen is written with the home tabs' screens.
 */
public class MyServiceResultActivity extends AppCompatActivity {
}
