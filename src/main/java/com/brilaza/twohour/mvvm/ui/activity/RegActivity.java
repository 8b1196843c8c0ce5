/*
 * Provides a registration form that collects an ID number, a phone number, a licence class and a
 * city, checks them in order, and sends their keys through RegViewModel. The constructor builds
 * the option lists, and setupAdapters binds them to the spinners and observes the register result.
 * On success a dialog that cannot be dismissed opens the login screen with the returned result. On
 * failure or a null response the screen shows a toast and finishes. The server link opens
 * ServerActivity.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.twohour.mvvm.model.entity.Data;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.viewmodel.RegViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Arrays;
import java.util.List;

import v2.ViewIds;
import v2.LayoutIds;

import utils.ToastUtils;

public class RegActivity extends AppCompatActivity {
    /**
     * Each Data pairs a key sent to the server with a label. ArrayAdapter displays every entry
     * through its toString.
     */
    private List<Data> carTypes;
    private List<Data> cities;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private Spinner carTypeSpinner;
    private Spinner citySpinner;
    private Button submitButton;
    private TextView serverLink;
    private RegViewModel viewModel;
    private ArrayAdapter<Data> carTypeAdapter;
    private ArrayAdapter<Data> cityAdapter;

    /**
     * Arrays.asList gives fixed-size lists, so entries cannot be added or removed later. The first
     * city entry is a prompt row, not a city, and onSubmit rejects it.
     */
    public RegActivity() {
        carTypes = Arrays.asList(
                new Data("C1", "C1小型汽车"),
                new Data("C2", "C2小型自动档汽车"),
                new Data("C3", "C3低速载货汽车"),
                new Data("C4", "C4三轮汽车"),
                new Data("C5", "C5残疾人专用小型自动挡载客汽车"),
                new Data("B1", "B1中型客车"),
                new Data("B2", "B2大型货车"),
                new Data("A1", "A1大型客车"),
                new Data("A2", "A2牵引车"),
                new Data("A3", "A3城市公共汽车"),
                new Data("D", "D三轮摩托车"),
                new Data("E", "E二轮摩托车"),
                new Data("F", "F轻便摩托车"),
                new Data("M", "M轮式自行机械车"),
                new Data("N", "N无轨电车"),
                new Data("P", "P有轨电车")
        );

        cities = Arrays.asList(
                new Data("", "请选择报名所属地"),
                new Data("CITY0571", "杭州"),
                new Data("CITY0574", "宁波"),
                new Data("CITY0577", "温州"),
                new Data("CITY0575", "绍兴"),
                new Data("CITY0576", "台州"),
                new Data("CITY0573", "嘉兴"),
                new Data("CITY0579", "金华"),
                new Data("CITY0572", "湖州"),
                new Data("CITY0578", "丽水"),
                new Data("CITY0570", "衢州"),
                new Data("CITY0580", "舟山")
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityReg);
        viewModel = new ViewModelProvider(this).get(RegViewModel.class);
        initView();
        // Must follow initView, because the spinner fields are bound there.
        setupAdapters();
    }

    private void initView() {
        idCardEdit = findViewById(ViewIds.editIdCard);
        phoneEdit = findViewById(ViewIds.editPhone);
        carTypeSpinner = findViewById(ViewIds.spinnerCarType);
        citySpinner = findViewById(ViewIds.spinnerCity);
        submitButton = findViewById(ViewIds.btnRegister);
        serverLink = findViewById(ViewIds.textServer);
        submitButton.setOnClickListener(this::onSubmit);
        serverLink.setOnClickListener(this::openServerPage);
    }

    private void setupAdapters() {
        carTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, carTypes);
        carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeSpinner.setAdapter(carTypeAdapter);
        cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        // The observer is tied to this activity's lifecycle, so results stop arriving once it is
        // destroyed.
        viewModel.getRegisterLiveData().observe(this, new Observer<Resp<String>>() {

            @Override
            public void onChanged(Resp<String> resp) {
                if (resp != null) {
                    if (resp.isSuccess()) {
                        // setCancelable(false) leaves the positive button as the only way to close
                        // the dialog.
                        new MaterialAlertDialogBuilder(RegActivity.this)
                                .setCancelable(false)
                                .setMessage(resp.resMsg)
                                .setTitle("温馨提示")
                                .setPositiveButton("确定", (dialog, which) -> openLogin(resp, dialog, which))
                                .create()
                                .show();
                    } else {
                        ToastUtils.show(resp.resMsg);
                        // On any failure the screen closes, so the user has to open it again to
                        // retry.
                        finish();
                    }
                } else {
                    ToastUtils.show("注册失败");
                    finish();
                }
            }

            // The server's result goes into the "login" extra. RegActivity itself is not finished
            // here.
            private void openLogin(Resp<String> resp, DialogInterface dialog, int which) {
                Intent intent = new Intent(RegActivity.this, LoginActivity.class);
                intent.putExtra("login", resp.result);
                startActivity(intent);
            }
        });
    }

    /**
     * The checks run in field order and stop at the first failure, which shows a toast. For
     * example, an empty ID shows one toast and the phone is never checked. register runs only
     * after all four checks pass.
     */
    private void onSubmit(View view) {
        // Trimming means input of only whitespace counts as empty.
        String idCardText = idCardEdit.getText().toString().trim();
        if (idCardText.length() == 0) {
            ToastUtils.show("请输入正确的证件号码");
            return;
        }
        String phoneText = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneText)) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        Data carType = (Data) carTypeSpinner.getSelectedItem();
        if (carType == null) {
            ToastUtils.show("请选择车型");
            return;
        }
        Data city = (Data) citySpinner.getSelectedItem();
        if (city == null || city.key == "") {
            ToastUtils.show("请选择城市");
            return;
        }
        // Keys are sent, not display labels.
        viewModel.register(idCardText, phoneText, carType.key, city.key);
    }

    private void openServerPage(View view) {
        startActivity(new Intent(this, ServerActivity.class));
    }
}
