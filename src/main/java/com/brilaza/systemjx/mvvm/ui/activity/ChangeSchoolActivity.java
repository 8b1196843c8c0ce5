/*
 * School-transfer application screen. The user picks an original school and a target school
 * through two ChooseSchoolActivity result launchers, picks a car type from a spinner filled by the
 * view model, and ticks a commitment by accepting its dialog. onSubmit checks these and shows a
 * confirmation dialog whose listeners read private state through the static accessors. Confirming
 * sends the application, and a successful result opens MyServiceResultActivity and closes this
 * screen. The target school is tied to the car type: changing the type clears it, and the type's
 * code is passed as the search keyword.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.config.StatusBarUtil;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import utils.ToastUtils;

public class ChangeSchoolActivity extends AppCompatActivity {
    private ChangeSchoolViewModel viewModel;
    private ArrayAdapter<Item> carTypeAdapter;
    private Spinner carTypeSpinner;
    private TextView descText;
    private TextView oldSchoolText;
    private TextView schoolText;
    /**
     * Target school id. It is null until a school is chosen and is set back to null on every
     * car-type selection.
     */
    private String orgId;
    /**
     * Original school id, filled in from the launch intent when its orgId extra is non-empty.
     */
    private String originOrgId;
    /**
     * A plain TextView used as a checkbox; its selected state is the agreement flag that onSubmit
     * checks.
     */
    private TextView agreeCheckbox;
    private List<Item> items = new ArrayList<>();
    /**
     * Only RESULT_OK is handled, so a cancelled pick keeps the previous target. The result Intent
     * must carry a SchoolBean under the data key.
     */
    private final ActivityResultLauncher<Intent> schoolLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Handle the Intent
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        SchoolBean school = (SchoolBean) intent.getSerializableExtra("data");
                        orgId = school.id;
                        schoolText.setText(school.orgName);
                    }
                }
            }
    );
    /**
     * Works like schoolLauncher but fills in the original school.
     */
    private final ActivityResultLauncher<Intent> oldSchoolLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Handle the Intent
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        SchoolBean school = (SchoolBean) intent.getSerializableExtra("data");
                        originOrgId = school.id;
                        oldSchoolText.setText(school.orgName);
                    }
                }
            }
    );
    /**
     * Cached commitment text; it stays null until onCommitmentLoaded receives a success.
     */
    private String commitmentText;
    /**
     * Set the first time the user tries to tick the box, so that a later commitment load opens the
     * dialog. It is not cleared when the box is unticked.
     */
    private boolean agreed = false;

    /**
     * Package-level accessors that let ApplyConfirmListener read this activity's private fields.
     */
    static Spinner getCarTypeSpinner(ChangeSchoolActivity activity) {
        return activity.carTypeSpinner;
    }

    static String getOrgId(ChangeSchoolActivity activity) {
        return activity.orgId;
    }

    static String getOriginOrgId(ChangeSchoolActivity activity) {
        return activity.originOrgId;
    }

    static TextView getDescText(ChangeSchoolActivity activity) {
        return activity.descText;
    }

    static ChangeSchoolViewModel getViewModel(ChangeSchoolActivity activity) {
        return activity.viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_school);
        // Optional extras: an existing school id and name to fill in the original school, and a
        // car-type code to preselect once the types load.
        String oldOrgId = getIntent().getStringExtra("orgId");
        String oldOrgName = getIntent().getStringExtra("driverSchool");
        String carType = getIntent().getStringExtra("driverType");
        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(this, 0, 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        descText = findViewById(R.id.et_desc);
        schoolText = findViewById(R.id.tv_school);
        schoolText.setOnClickListener(this::onSelectSchool);
        oldSchoolText = findViewById(R.id.tv_old_school);
        oldSchoolText.setOnClickListener(this::onSelectOldSchool);
        carTypeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, items);
        carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeSpinner = findViewById(R.id.sp_car_type);
        carTypeSpinner.setAdapter(carTypeAdapter);
        // Every selection event clears the target school, including the one fired by setSelection
        // in onSchoolsLoaded, because the target was searched with the previous type's code.
        carTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                orgId = null;
                schoolText.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        agreeCheckbox = findViewById(R.id.cb_select);
        agreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is never ticked directly; only the commitment dialog's agree button
                // selects it. If the text is not cached yet, it is requested again, and
                // onCommitmentLoaded shows the dialog because agreed is now true.
                if (agreeCheckbox.isSelected()) {
                    agreeCheckbox.setSelected(false);
                } else {
                    agreed = true;
                    if (commitmentText == null) {
                        viewModel.loadAgreement(2);
                    } else {
                        showCommitmentDialog();
                    }

                }
            }
        });
        findViewById(R.id.btn_request).setOnClickListener(this::onSubmit);
        viewModel = new ViewModelProvider(this).get(ChangeSchoolViewModel.class);
        viewModel.baseResult.observe(this, this::onApplyResult);
        // carType is captured so that the loaded list can preselect the type passed in the intent.
        viewModel.getDriveTypes().observe(this, (l) -> onSchoolsLoaded(carType, l));
        viewModel.getBusinessTip().observe(this, this::onTipLoaded);
        viewModel.getAgreementResult().observe(this, this::onCommitmentLoaded);
        viewModel.loadBusinessTip(2);
        // This first load runs while agreed is still false, so it only caches the text.
        viewModel.loadAgreement(2);
        viewModel.loadDriveTypes();
        // A missing or empty id leaves originOrgId null, and onSubmit then asks for the original
        // school.
        if (oldOrgId != null && oldOrgId.length() > 0) {
            originOrgId = oldOrgId;
            oldSchoolText.setText(oldOrgName);
        }
    }

    private void onSelectSchool(View view) {
        Intent intent = new Intent(this, ChooseSchoolActivity.class);
        if (carTypeSpinner.getSelectedItem() != null) {
            // The selected type's code is passed as the search keyword for the target school; with
            // no selection, no keyword is sent.
            intent.putExtra("keyword", ((Item) carTypeSpinner.getSelectedItem()).code);

        }
        schoolLauncher.launch(intent);

    }

    private void onSelectOldSchool(View view) {
        Intent intent = new Intent(this, ChooseSchoolActivity.class);
        oldSchoolLauncher.launch(intent);
    }

    /**
     * Checks stop at the first failure, in this order: original school, target school, agreement,
     * car type. If all pass, a summary dialog is shown; the description is optional.
     */
    private void onSubmit(View view) {
        if (originOrgId == null) {
            ToastUtils.show("请选择原报名驾校");
            return;
        }
        if (orgId == null) {
            ToastUtils.show("请选择转入驾校");
            return;
        }
        if (!agreeCheckbox.isSelected()) {
            ToastUtils.show("请勾选承诺");
            return;
        }
        if (carTypeSpinner.getSelectedItem() == null) {
            ToastUtils.show("请选择报考车型");
            return;
        }
        new MaterialAlertDialogBuilder(this)
                .setTitle("请确认信息")
                .setMessage("原驾校：" + oldSchoolText.getText().toString() +
                        "\n转入驾校：" + schoolText.getText().toString() +
                        "\n报考车型：" + ((Item) carTypeSpinner.getSelectedItem()).text +
                        "\n情况说明：" + descText.getText().toString()

                )
                .setNegativeButton("取消", new ApplyCancelListener(this))
                .setPositiveButton("确定", new ApplyConfirmListener(this))
                .show();
    }

    /**
     * A null response is ignored. Success opens the result screen and closes this one, and failure
     * shows the server's message.
     */
    private void onApplyResult(BaseResp resp) {
        if (resp != null) {
            if (resp.success) {
                startActivity(new Intent(this, MyServiceResultActivity.class));
                finish();
            } else {
                ToastUtils.show(resp.message);
            }
        }
    }

    /**
     * Appends the loaded types to the adapter and selects the first one whose code equals carType.
     * For example, codes [A, B, C] with carType B select index 1; with no match, the spinner keeps
     * its default selection.
     */
    private void onSchoolsLoaded(String carType, Resp resp) {
        if (resp != null) {
            if (resp.success) {
                carTypeAdapter.addAll((Collection<Item>) resp.data);
                if (carType != null && carType.length() > 0) {
                    for (int i = 0; i < ((List) resp.data).size(); i++) {
                        if (carType.equals(((Item) ((List) resp.data).get(i)).code)) {
                            carTypeSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            } else {
                ToastUtils.show(resp.message);
            }
        }
    }

    private void onTipLoaded(Resp resp) {
        if (resp != null) {
            if (resp.success) {
                ((TextView) findViewById(R.id.tv_tip)).setText((CharSequence) resp.data);
            }
        }
    }

    private void onCommitmentLoaded(Resp resp) {
        if (resp != null) {
            if (resp.success) {
                // data is cast to String. The dialog opens only after the user has tried to tick
                // the box.
                commitmentText = (String) resp.data;
                if (agreed) {
                    showCommitmentDialog();
                }
            }
        }
    }

    /**
     * Cancel leaves the box unticked; only the agree button selects it.
     */
    private void showCommitmentDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("承诺书")
                .setMessage(commitmentText)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        agreeCheckbox.setSelected(true);

                    }
                })
                .show();
    }
}
