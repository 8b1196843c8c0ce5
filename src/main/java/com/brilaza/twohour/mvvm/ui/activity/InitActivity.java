/*
 * Shows two input fields for the native-API and web-API base addresses, and pre-fills both with
 * fixed default addresses once the layout is inflated and the views are found.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import res.ViewIds;
import res.LayoutIds;

@Deprecated
public class InitActivity extends AppCompatActivity {

    private EditText nativeUrlInput;
    private EditText webUrlInput;
    private Button submitButton;

    private void fillDefaultUrls() {
        nativeUrlInput.setText("http://server.example:7081/twohour/api/appnative/");
        webUrlInput.setText("http://server.example:7081/twohour/api/appweb/");
    }

    private void initView() {
        nativeUrlInput = findViewById(ViewIds.editNativePath);
        webUrlInput = findViewById(ViewIds.editWebPath);
        submitButton = findViewById(ViewIds.btnSubmit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_init);
        initView();
        // Must follow initView, because fillDefaultUrls writes into the fields that initView looks
        // up.
        fillDefaultUrls();
    }
}
