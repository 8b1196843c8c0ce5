/*
 * Sends a drop-out request: the cause spinner is filled from the view model's list, the OK button
 * sends the selected cause's id and the description through applyAction, and the result either
 * opens MyServiceResultActivity and closes this screen or shows the server's message.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;

import java.util.HashMap;

import utils.ToastUtils;

/**
 * Drop out of the driving school: a cause from the list and a description; the request goes out
 * as dropOutApply.
 */
public class DropoutRequestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropout_request);
        Spinner causeSpinner = findViewById(R.id.sp_type);
        EditText descEdit = findViewById(R.id.ed_message);
        ChangeSchoolViewModel viewModel = new ViewModelProvider(this).get(ChangeSchoolViewModel.class);
        // Filled only from a successful response with data; until then the spinner has no
        // selection.
        viewModel.getDriveTypes().observe(this, resp -> {
            if (resp.success && resp.data != null) {
                causeSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner, resp.data));
            }
        });
        viewModel.baseResult.observe(this, resp -> {
            if (resp.success) {
                startActivity(new Intent(this, MyServiceResultActivity.class));
                finish();
            } else {
                ToastUtils.show(resp.message);
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // Without a selected cause nothing is sent; the description may be empty.
            if (causeSpinner.getSelectedItem() == null) {
                ToastUtils.show("请选择退学原因");
                return;
            }
            HashMap<String, Object> body = new HashMap<>();
            // The Item's id, not its text, goes out as cause.
            body.put("cause", ((Item) causeSpinner.getSelectedItem()).id);
            body.put("applyDesc", descEdit.getText().toString());
            viewModel.applyAction("dropOutApply", body);
        });
        viewModel.loadDropOutTypes();
    }
}
