/*
 * Collects a transfer-in request. Two view-model lists fill the transfer-type and car-type
 * spinners with Item entries, a separate school-chooser screen returns the school through
 * schoolPicker, and the OK button checks the choices in order before calling applyAction. A
 * successful result opens MyServiceResultActivity and closes this screen; a failed one shows the
 * server's message.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;

import java.util.HashMap;

import utils.ToastUtils;

/**
 * Transfer in from another city: transfer type, car type, the driving school to join, a
 * description and the promise; the request goes out as changeIntoApply.
 */
public class ChangeIntoRequestActivity extends AppCompatActivity {
    private ChangeSchoolViewModel viewModel;
    private Spinner typeSpinner;
    private Spinner carTypeSpinner;
    private TextView schoolView;
    /**
     * Null until a school comes back from the chooser; the OK check uses it as the sign that a
     * school was picked.
     */
    private String orgId;

    /**
     * Registered in a field initializer because the result API must be registered before the
     * activity is created.
     */
    private final ActivityResultLauncher<Intent> schoolPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            // The chooser hands the school back as a serialized SchoolBean under the "data" extra.
            SchoolBean school = (SchoolBean) result.getData().getSerializableExtra("data");
            orgId = school.id;
            schoolView.setText(school.orgName);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_into_request);
        typeSpinner = findViewById(R.id.sp_type);
        carTypeSpinner = findViewById(R.id.sp_car_type);
        schoolView = findViewById(R.id.tv_school);
        EditText descEdit = findViewById(R.id.ed_message);
        CheckBox agreement = findViewById(R.id.cb_agreement);

        viewModel = new ViewModelProvider(this).get(ChangeSchoolViewModel.class);
        viewModel.getCeaTypes().observe(this, resp -> {
            if (resp.success && resp.data != null) {
                typeSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner, resp.data));
            }
        });
        viewModel.getDriveTypes().observe(this, resp -> {
            if (resp.success && resp.data != null) {
                carTypeSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner, resp.data));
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
        schoolView.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChooseSchoolActivity.class);
            // With a car type chosen, its code goes to the chooser as the "keyword" extra;
            // otherwise the chooser opens without one.
            if (carTypeSpinner.getSelectedItem() != null) {
                intent.putExtra("keyword", ((Item) carTypeSpinner.getSelectedItem()).code);
            }
            schoolPicker.launch(intent);
        });
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // getSelectedItem is null until a list has loaded, so these checks also stop a submit
            // made before the spinners fill; each failed check shows its own toast and sends
            // nothing.
            if (typeSpinner.getSelectedItem() == null) {
                ToastUtils.show("请选择转入类型");
            } else if (carTypeSpinner.getSelectedItem() == null) {
                ToastUtils.show("请选择报考车型");
            } else if (orgId == null) {
                ToastUtils.show("请选择驾校");
            } else if (!agreement.isChecked()) {
                ToastUtils.show("请勾选承诺");
            } else {
                // The promise box only gates the submit and is not sent; the body holds the ids of
                // the two selected Items, the school id and the raw description text.
                HashMap<String, Object> body = new HashMap<>();
                body.put("ceaType", ((Item) typeSpinner.getSelectedItem()).id);
                body.put("driverType", ((Item) carTypeSpinner.getSelectedItem()).id);
                body.put("orgId", orgId);
                body.put("applyDesc", descEdit.getText().toString());
                viewModel.applyAction("changeIntoApply", body);
            }
        });
        // Results arrive through the observers set above and fill the spinners.
        viewModel.loadCeaTypes();
        viewModel.loadDriveTypes();
    }
}
