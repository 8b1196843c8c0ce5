package com.brilaza.systemjx.mvvm.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A school's details (extra "id"). Its screen is written with the home tabs' screens.
 */
public class SchoolInfoActivity extends AppCompatActivity {
}
