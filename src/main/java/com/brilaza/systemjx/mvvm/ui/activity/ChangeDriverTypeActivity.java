/*
 * Screen for requesting a change of driver type. On creation it asks the view model for the
 * commitment text, a business tip and the car type list, and fills the tip label and spinner as
 * each LiveData answer arrives. The user must accept the commitment through a toggle label, which
 * may fetch the text first, then pick a type and submit. A confirmation dialog hands the choice to
 * ConfirmApplyListener, and the apply result either opens the result screen or shows the server
 * message.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import app.config.StatusBarUtil;

import utils.ToastUtils;

public class ChangeDriverTypeActivity extends AppCompatActivity {
    /**
     * Backing list of the spinner adapter; onCarTypesLoaded fills it through the adapter's addAll.
     */
    private List<Item> carTypeItems = new ArrayList<>();
    /**
     * A plain TextView whose selected state stands in for a checkbox tick; onSubmitClick reads
     * that state.
     */
    private TextView agreeCheckBox;
    private ArrayAdapter<Item> carTypeAdapter;
    private Spinner carTypeSpinner;
    private TextView descriptionView;
    /**
     * Set when the user asks to accept the commitment, so that commitment text arriving later
     * opens the dialog instead of only being cached.
     */
    private boolean pendingCommitment = false;
    private String commitmentText;
    private ChangeSchoolViewModel viewModel;

    /**
     * Static accessors like this one let ConfirmApplyListener and other package classes read
     * private state of a given activity.
     */
    static String getCommitmentText(ChangeDriverTypeActivity activity) {
        return activity.commitmentText;
    }

    static TextView getAgreeCheckBox(ChangeDriverTypeActivity activity) {
        return activity.agreeCheckBox;
    }

    static TextView getDescriptionView(ChangeDriverTypeActivity activity) {
        return activity.descriptionView;
    }

    static Spinner getCarTypeSpinner(ChangeDriverTypeActivity activity) {
        return activity.carTypeSpinner;
    }

    static ChangeSchoolViewModel getViewModel(ChangeDriverTypeActivity activity) {
        return activity.viewModel;
    }

    static void setPendingCommitment(ChangeDriverTypeActivity activity, boolean pendingCommitment) {
        activity.pendingCommitment = pendingCommitment;
    }

    /**
     * Checks run in order: the commitment tick first, then a spinner selection, which is null
     * while the car type list is empty. Only when both pass is the confirmation dialog shown,
     * echoing the selected type text and the description; nothing is sent until its positive
     * button is pressed.
     */
    private void onSubmitClick(View view) {
        if (!agreeCheckBox.isSelected()) {
            ToastUtils.show("请勾选承诺");
            return;
        }
        Item selectedCarType = (Item) carTypeSpinner.getSelectedItem();
        if (selectedCarType == null) {
            ToastUtils.show("请选择变更车型");
            return;
        }
        new MaterialAlertDialogBuilder(this)
                .setTitle("请确认信息")
                .setMessage("变更车型：" + selectedCarType.text + "\n" +
                        "情况说明：" + descriptionView.getText().toString())
                .setNegativeButton("取消", new CancelDialogListener(this))
                .setPositiveButton("确定", new ConfirmApplyListener(this))
                .show();
    }

    /**
     * A null response is ignored; on success the result screen opens and finish() removes this one
     * so back navigation does not return here, otherwise the server message is toasted.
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
     * driverType is the intent extra captured in onCreate. Items are matched by code to preselect
     * the current type, e.g. codes ["A", "B"] with driverType "B" selects index 1; with no match,
     * or a null or empty driverType, the spinner keeps its default position. The first match wins.
     */
    private void onCarTypesLoaded(String driverType, Resp<List<Item>> resp) {
        if (resp != null) {
            if (resp.success) {
                carTypeAdapter.addAll(resp.data);
                if (driverType!=null && driverType.length() > 0) {
                    for (int i = 0; i < resp.data.size(); i++) {
                        if (driverType.equals(resp.data.get(i).code)) {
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

    /**
     * Only a successful response updates the tip label; failures leave it unchanged.
     */
    private void onTipLoaded( Resp<String> resp) {
        if (resp != null) {
            if (resp.success) {
                TextView textView = findViewById(R.id.tv_tip);
                textView.setText(resp.data);
            }
        }
    }


    /**
     * The startup load from onCreate normally arrives while pendingCommitment is still false, so
     * it only caches the text unless the toggle was tapped first.
     */
    private void onCommitmentLoaded(Resp<String> resp) {
        if (resp != null) {
            if (resp.success) {
                commitmentText = resp.data;
                if (pendingCommitment) {
                    showCommitmentDialog();
                }
            }
        }
    }

    /**
     * Agreeing sets the toggle's selected state; cancelling leaves it as it was.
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
                        agreeCheckBox.setSelected(true);
                    }
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_driver_type);


        Intent intent = getIntent();
        String driverType = intent.getStringExtra("driverType");
        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, Color.TRANSPARENT);
        // Lays content out under the status bar and requests dark status bar icons, matching the
        // transparent status bar set just before.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        descriptionView = findViewById(R.id.et_desc);

        carTypeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner,
                carTypeItems);
        carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeSpinner = findViewById(R.id.sp_car_type);
        carTypeSpinner.setAdapter(carTypeAdapter);
        agreeCheckBox = findViewById(R.id.cb_select);
        // Tapping a ticked toggle clears it at once; tapping an unticked one never ticks it
        // directly but asks for agreement through the commitment dialog, loading the text first
        // when it is not cached yet.
        agreeCheckBox.setOnClickListener(v->{
            if (agreeCheckBox.isSelected()) {
                agreeCheckBox.setSelected(false);
            } else {
                pendingCommitment = true;
                if (commitmentText == null) {
                    viewModel.loadAgreement(5);
                } else {
                    showCommitmentDialog();
                }
            }
        });
        findViewById(R.id.btn_request).setOnClickListener(this::onSubmitClick);

        // Observers are attached before the three loads start, so each answer is routed to its
        // handler on the main thread.
        viewModel = new ViewModelProvider(this).get(ChangeSchoolViewModel.class);
        viewModel.baseResult.observe(this, this::onApplyResult);
        viewModel.getDriveTypes().observe(this, resp -> this.onCarTypesLoaded(driverType, resp));
        viewModel.getBusinessTip().observe(this, resp -> onTipLoaded(resp));
        viewModel.getAgreementResult().observe(this, this::onCommitmentLoaded);
        viewModel.loadAgreement(5);
        viewModel.loadBusinessTip(5);
        viewModel.loadDriveTypes();
    }
}
