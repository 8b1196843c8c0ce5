/*
 * Collects a driving-school transfer request. On creation it asks ChangeSchoolViewModel for
 * service types, car types, the commitment text and two tip texts, and feeds each response into a
 * spinner, the commitment dialog or the tip label. The user picks a school in
 * ChooseSchoolActivity, which is filtered by the chosen car type, and must agree in the commitment
 * dialog before submitting. Submitting validates the form and shows a confirmation summary. On
 * confirm, SubmitApplyListener reads the form through the static accessors and calls applyAction,
 * and the outcome returns through baseResult to onApplyResult.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

import app.config.StatusBarUtil;

import utils.ToastUtils;

public class ChangeSchoolRequestActivity extends AppCompatActivity {
    private TextView descView;
    private TextView schoolView;
    private ChangeSchoolViewModel viewModel;
    /**
     * Backing lists for the two spinner adapters; they start empty and are filled in place by
     * addAll when the view-model responses arrive.
     */
    private List<Item> carTypes = new ArrayList<>();
    private List<Item> bizTypes = new ArrayList<>();
    private Spinner carTypeSpinner;
    private Spinner bizTypeSpinner;

    private ArrayAdapter<Item> carTypeAdapter;
    private ArrayAdapter<Item> bizTypeAdapter;
    /**
     * A plain TextView used as a checkbox: its selected state is the agreement flag that
     * submitApply checks.
     */
    private TextView agreeCheckBox;

    private String commitmentText;
    private String applyType = "5";
    /**
     * Id of the school returned by the picker; null means no school is chosen, which blocks
     * submission, and it is reset whenever a car type is selected.
     */
    private String orgId;
    /**
     * Extra note from the default business tip; when set, it is appended to the confirmation
     * summary and shown in red.
     */
    private String tipText;

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the result API requires. On RESULT_OK the returned Intent carries a SchoolBean under "data";
     * its id becomes orgId and its orgName is shown.
     */
    private ActivityResultLauncher<Intent> schoolPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK){
                SchoolBean data = (SchoolBean) result.getData().getSerializableExtra("data");
                orgId = data.id;
                schoolView.setText(data.orgName);
            }
        }
    });

    /**
     * Package-level accessors that let SubmitApplyListener read this activity's private form state
     * when the confirm button is pressed.
     */
    static TextView getDescView(ChangeSchoolRequestActivity activity) {
        return activity.descView;
    }

    static String getOrgId(ChangeSchoolRequestActivity activity) {
        return activity.orgId;
    }

    static Spinner getCarTypeSpinner(ChangeSchoolRequestActivity activity) {
        return activity.carTypeSpinner;
    }

    static Spinner getBizTypeSpinner(ChangeSchoolRequestActivity activity) {
        return activity.bizTypeSpinner;
    }

    static ChangeSchoolViewModel getViewModel(ChangeSchoolRequestActivity activity) {
        return activity.viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_school_request);

        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        descView = findViewById(R.id.et_desc);
        schoolView = findViewById(R.id.tv_school);

        schoolView.setOnClickListener(v -> openSchoolPicker(v));


        carTypeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, carTypes);
        carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeSpinner = findViewById(R.id.sp_car_type);
        carTypeSpinner.setAdapter(carTypeAdapter);
        carTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The school list depends on the car type, so any car type selection discards the
                // previously picked school.
                orgId = null;
                schoolView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bizTypeAdapter = new ArrayAdapter<Item>(this, R.layout.item_spinner, bizTypes);
        bizTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bizTypeSpinner = findViewById(R.id.sp_service_type);
        bizTypeSpinner.setAdapter(bizTypeAdapter);

        agreeCheckBox = findViewById(R.id.cb_select);
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a selected box just clears it, while an unselected box needs the
                // commitment dialog accepted first. If the text has not arrived yet,
                // pendingCommitment makes onCommitmentLoaded open the dialog once the reload
                // returns.
                if (agreeCheckBox.isSelected()){
                    agreeCheckBox.setSelected(false);
                }else {
                    pendingCommitment = true;
                    if (commitmentText == null){
                        viewModel.loadAgreement(1);
                    }else {
                        showCommitmentDialog();
                    }

                }
            }
        });

        findViewById(R.id.btn_request).setOnClickListener(v -> {
            submitApply(v);
        });


        viewModel = new ViewModelProvider(this).get(ChangeSchoolViewModel.class);

        // Each LiveData is observed with this activity as lifecycle owner and routes its response
        // to the matching handler below.
        viewModel.baseResult.observe(this,(ch)->{
                onApplyResult(ch);

        });

        viewModel.getServiceTypes().observe(this,(c)->{
            onBizTypesLoaded(c);
        });

        viewModel.getDriveTypes().observe(this,(c)->{
            onCarTypesLoaded(c);
        });

        viewModel.getAgreementResult().observe(this,(c)->{
            onCommitmentLoaded(c);
        });

        viewModel.getBusinessTip().observe(this,(c)->{
            onTipLoaded(c);
        });

        viewModel.getDefaultBusinessTip().observe(this,(c)->{
            onExtraNoteLoaded(c);
        });

        // loadAgreement(1) prefetches the commitment text so a later tap on the agreement box can
        // show the dialog at once; pendingCommitment is still false here, so this response alone
        // does not open the dialog.
        viewModel.loadBusinessTip(1);
        viewModel.loadAgreement(1);
        viewModel.loadServiceTypes();
        viewModel.loadDriveTypes();
        viewModel.loadDefaultBusinessTip();
    }

    /**
     * Passes the selected car type's code as the "keyword" extra so the picker can narrow its
     * list; with no car type selected, the picker is launched without that extra.
     */
    private void openSchoolPicker(View view) {
        Intent intent = new Intent(ChangeSchoolRequestActivity.this, ChooseSchoolActivity.class);
        if (carTypeSpinner.getSelectedItem() != null){
            Item carType = (Item) carTypeSpinner.getSelectedItem();
            intent.putExtra("keyword",carType.code);
        }

        schoolPickerLauncher.launch(intent);
    }


    /**
     * Checks run in the order school, agreement, business type, car type, and the first failure
     * shows a toast and stops. Only a form that passes all four reaches the confirmation dialog,
     * and SubmitApplyListener depends on that for non-null selections.
     */
    private void submitApply(View view) {
        if (orgId == null){
            ToastUtils.show("请选择驾校");
            return;
        }
        if (!agreeCheckBox.isSelected()){
            ToastUtils.show("请勾选承诺");
            return;
        }

        if (bizTypeSpinner.getSelectedItem() == null){
            ToastUtils.show("请选择转入类型");
            return;
        }

        if (carTypeSpinner.getSelectedItem() == null){
            ToastUtils.show("请选择报考车型");
            return;
        }

        String content = "业务类型：" + ((Item)bizTypeSpinner.getSelectedItem()).text
                + "\n报考车型：" + ((Item)carTypeSpinner.getSelectedItem()).text
                + "\n选择驾校：" + schoolView.getText().toString()
                + "\n情况说明：" + descView.getText().toString();

        if (tipText != null){
            content = content + "\n" + tipText;
        }

        SpannableString message = new SpannableString(content);

        // The span starts at the first occurrence of tipText in content. For example, with a
        // 20-character summary and a 5-character tip appended after the newline, indexOf returns
        // 21 and the red span covers 21 to 26.
        if (tipText != null){

            message.setSpan(new ForegroundColorSpan(Color.RED), content.indexOf(tipText), content.indexOf(tipText) + tipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // Cancel only dismisses the dialog; confirm hands the request to SubmitApplyListener,
        // which reads the form again at that moment.
        new MaterialAlertDialogBuilder(this)
                .setTitle("请确认信息")
                .setMessage(message)
                .setNegativeButton("取消", new CancelListener(this))
                .setPositiveButton("确定", new SubmitApplyListener(this))
                .show();


    }



    /**
     * Null values are ignored. On success it opens MyServiceResultActivity and finishes this
     * screen, so Back does not return to the filled form; otherwise the server message is toasted.
     */
    private void onApplyResult(BaseResp resp) {
        if (resp == null){
            return;
        }
        if (resp.success) {
            startActivity(new Intent(this, MyServiceResultActivity.class));
            finish();
        } else {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * resp.data is cast to a collection of Item and appended to the adapter, which refreshes the
     * spinner; a failed response leaves the list unchanged and shows the message.
     */
    private void onBizTypesLoaded(Resp resp) {
        if (resp == null){
            return;
        }
        if (resp.success){
            bizTypeAdapter.addAll((Collection<Item>)resp.data);
        }else {
            ToastUtils.show(resp.message);
        }
    }

    private void onCarTypesLoaded(Resp resp) {
        if (resp == null){
            return;
        }
        if (resp.success){
            carTypeAdapter.addAll((Collection<Item>)resp.data);
        }else {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * Set when the user taps the unchecked agreement box; it lets a late-arriving commitment text
     * open the dialog without another tap.
     */
    private boolean pendingCommitment =false;
    /**
     * Failures are silent here; commitmentText stays null, so the next tap on the box triggers
     * another load.
     */
    private void onCommitmentLoaded(Resp resp) {
        if (resp == null){
            return;
        }
        if (resp.success){
            commitmentText = (String) resp.data;
            if (pendingCommitment){
                showCommitmentDialog();
            }
        }
    }

    /**
     * Both this handler and onExtraNoteLoaded write to tv_tip, so the label shows whichever
     * response is delivered later; only the default tip also sets tipText for the summary.
     */
    private void onTipLoaded(Resp resp) {
        if (resp == null){
            return;
        }
        if (resp.success){
            TextView tx = findViewById(R.id.tv_tip);
            tx.setText((CharSequence) resp.data);
        }
    }
    private void onExtraNoteLoaded(Resp resp){
        if (resp == null){
            return;
        }
        if (resp.success){
            tipText = (String) resp.data;
            TextView tx = findViewById(R.id.tv_tip);
            tx.setText((CharSequence) resp.data);
        }
    }


    /**
     * Only the agree button marks the box selected; cancel leaves it unselected, so submitApply
     * keeps refusing.
     */
    private void showCommitmentDialog(){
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
                })
                .show();
    }
}
