package com.brilaza.systemjx.mvvm.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens whose photo lists (ImageListAdapter) have an "add" cell: the cell calls
 * refreshMap, which a screen that takes photos overrides to pick one.
 */
public class BaseActivity extends AppCompatActivity {
    public void refreshMap() {
    }
}
