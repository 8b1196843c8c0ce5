/*
 * Confirmation screen with two buttons; either one finishes it, so it leaves the back stack.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brilaza.systemjx.R;

/**
 * "Application submitted": leads on to my applications, or back.
 */
public class MyServiceResultActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_result);
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // The list is started before finish, so pressing back from the list skips this screen.
            startActivity(new Intent(this, MyServiceListActivity.class));
            finish();
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
    }
}
