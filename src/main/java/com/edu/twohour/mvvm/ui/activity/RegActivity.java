/*
 * Runs a registration screen. The user types a name, an ID number and a phone number, picks a
 * certificate type, vehicle type, city and gender from drop-downs filled by the view model, picks
 * a place on a map and takes an avatar photo. Submitting checks each input in turn and copies the
 * values into snapshot fields. It then either sends the user to the camera screen for an avatar or
 * opens a confirmation dialog whose button unlocks after a ten-second countdown. Confirming passes
 * those snapshots to register and addExaminee, and the observed register result shows a dialog
 * that, on success, routes to login with the returned id and phone.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.bumptech.glide.Glide;
import com.edu.common.app.utils.SpanUtils;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Resp;
import com.edu.common.ui.activity.ContractActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;
import com.edu.twohour.model.entity.City;
import com.edu.twohour.model.entity.Data;
import com.edu.twohour.mvvm.viewmodel.RegViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class RegActivity extends AppCompatActivity {

    /**
     * Confirm button inside the confirmation dialog. It is assigned when the dialog is first built
     * and then relabelled by countdownTask on each tick.
     */
    private TextView confirmButton;
    /**
     * Seconds left before confirmation is allowed. The show listener resets it to 10 each time the
     * dialog appears, and countdownTask decrements it.
     */
    private int countdownSeconds = 10;
    private Button photoButton;
    private ImageView avatarImage;
    private Button submitButton;
    private TextView serverLink;
    private TextView areaText;
    private EditText nameEdit;
    private EditText idNumberEdit;
    private EditText phoneEdit;
    /**
     * Package-private, unlike the other views. Its label also carries the two clickable agreement
     * links built by setupAgreementText.
     */
    CheckBox agreeCheckBox;
    private RegViewModel viewModel;
    private AlertDialog loadingDialog;
    private AutoCompleteTextView certTypeView;
    private AutoCompleteTextView carTypeView;
    private AutoCompleteTextView cityView;
    private AutoCompleteTextView genderView;

    /**
     * Position last picked in each drop-down, or -1 while nothing has been picked. onSubmitClick
     * treats -1 as a missing choice; these indexes are used for nothing else.
     */
    private int certTypeIndex = -1;
    private int cityIndex = -1;
    private int carTypeIndex = -1;
    private int genderIndex = -1;
    /**
     * Item behind the last pick, read from the adapter at the picked position. It is copied into
     * the snapshot fields below only when submit validation passes.
     */
    private Item selectedCertType;
    private Item selectedCarType;
    private City selectedCity;
    private Data selectedGender;

    private ArrayAdapter<Item> certTypeAdapter;
    private ArrayAdapter<Item> carTypeAdapter;
    private ArrayAdapter<City> cityAdapter;
    private ArrayAdapter<Data> genderAdapter;

    /**
     * Snapshot of the form taken by onSubmitClick after its checks pass. The confirm button reads
     * these fields, so they hold values only after at least one submit has validated.
     */
    private String name;
    private Item certType;
    private String idNumber;
    private String phone;
    private Item carType;
    private City city;
    private Data gender;
    /**
     * Longitude and latitude as "lon,lat" with six decimals, written by a map result. It stays
     * null if no place was picked and is passed as is to addExaminee.
     */
    private String location;
    /**
     * Absolute avatar URL shown on the form. It is null until the camera screen returns a path,
     * and onSubmitClick uses it to choose between the confirm dialog and the camera screen.
     */
    private String avatarUrl;
    /**
     * All six launchers are final and assigned in the constructor, because
     * registerForActivityResult must be called before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> avatarPickLauncher;
    private final ActivityResultLauncher<Intent> mapPickLauncher;
    private final ActivityResultLauncher<String[]> locationPermissionLauncher;
    private final ActivityResultLauncher<String[]> cameraCheckPermissionLauncher;
    private final ActivityResultLauncher<Intent> cameraSettingsLauncher;
    private final ActivityResultLauncher<String[]> cameraPermissionLauncher;
    private AlertDialog confirmDialog;
    /**
     * Backing lists of the three server-fed adapters. ArrayAdapter.addAll on those adapters
     * appends into these lists.
     */
    private List<Item> certTypes = new ArrayList<>();
    private List<Item> carTypes = new ArrayList<>();
    private List<City> cities = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. It schedules countdownTask.
     */
    private Handler countdownHandler = new Handler();
    /**
     * Fixed two-entry list. Arrays.asList gives a fixed-size list, and genderAdapter never adds to
     * it. The keys "1" and "2" are parsed to int when registering.
     */
    private List<Data> genders = Arrays.asList(
            new Data("1", "男"),
            new Data("2", "女")
    );

    public RegActivity() {
        // Each launcher is tied to its handler here. The map launcher is later handed to the
        // router so that the picker's result arrives at handleMapResult.
        avatarPickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleAvatarResult);
        mapPickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleMapResult);
        locationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::handleLocationPermissionResult);
        cameraCheckPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraCheckPermissionResult);
        cameraSettingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::handleCameraSettingsResult);
        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::handleCameraPermissionResult);
    }

    /**
     * Fed by the view model's loading LiveData. The same lazily built dialog is shown or dismissed
     * on each value.
     */
    private void showLoading(Boolean show) {
        if (show) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    private void handleCertTypes(Resp<List<Item>> result) {
        // A null value is ignored. On success the list is appended to the adapter, so every
        // successful emission adds to the rows already listed. On failure the server message is
        // shown as a toast.
        if (result != null) {
            if (result.success) {
                certTypeAdapter.addAll(result.data);
            } else {
                ToastUtils.show(result.message);
            }
        }
    }

    /**
     * Same pattern as handleCertTypes, for the vehicle-type list.
     */
    private void handleCarTypes(Resp<List<Item>> result) {
        if (result != null) {
            if (result.success) {
                carTypeAdapter.addAll(result.data);
            } else {
                ToastUtils.show(result.message);
            }
        }
    }

    /**
     * Same pattern as handleCertTypes, for the city list.
     */
    private void handleCities(Resp<List<City>> result) {
        if (result != null) {
            if (result.success) {
                cityAdapter.addAll(result.data);
            } else {
                ToastUtils.show(result.message);
            }
        }
    }

    private void showRegisterResult(Pair<Resp<Object>, Pair<String, String>> resp) {
        // resp.first is the server response. resp.second carries the id and phone that
        // onRegisterSuccess forwards to login. A null response only shows a failure toast.
        Resp<?> result = resp.first;
        if (result != null) {
            AlertDialog dialog;
            if (result.success) {
                // Not cancelable, so the user must press OK, and only the success dialog's OK
                // leads on to login. The failure dialog's OK just closes it.
                dialog = new MaterialAlertDialogBuilder(this)
                        .setCancelable(false)
                        .setMessage("注册成功")
                        .setTitle(StringIds.app_name)
                        .setPositiveButton(android.R.string.ok,
                                (dialog1, which) -> onRegisterSuccess(resp, dialog1, which))
                        .create();
            } else {
                dialog = new MaterialAlertDialogBuilder(this)
                        .setCancelable(false)
                        .setMessage(result.message)
                        .setTitle(StringIds.app_name)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
            }
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void onRegisterSuccess(Pair<Resp<Object>, Pair<String, String>> resp, DialogInterface dialog1, int which) {
        // Routes to "/host/login" with id and phone, then finishes, which takes this form off the
        // back stack.
        Pair<String, String> data = resp.second;
        LRouter
                .build("/host/login", null)
                .withString("id", data.first)
                .withString("phone", data.second)
                .navigation(RegActivity.this, null);
        finish();
    }

    private void onCertTypeSelected(AdapterView<?> parent, View view, int position, long id) {
        // Records both the index and the item. getItemAtPosition reads from the adapter's current
        // list, which may be filtered by typed text, so the item, not the index, is what reaches
        // submit.
        certTypeIndex = position;
        selectedCertType = (Item) parent.getItemAtPosition(position);
    }

    private void onCarTypeSelected(AdapterView<?> parent, View view, int position, long id) {
        carTypeIndex = position;
        selectedCarType = (Item) parent.getItemAtPosition(position);
    }

    private void onCitySelected(AdapterView<?> parent, View view, int position, long id) {
        cityIndex = position;
        selectedCity = (City) parent.getItemAtPosition(position);
    }

    private void onGenderSelected(AdapterView<?> parent, View view, int position, long id) {
        genderIndex = position;
        selectedGender = (Data) parent.getItemAtPosition(position);
    }

    private void onLocationClick(View v) {
        openMapPicker();
    }

    private void onPhotoClick(View v) {
        openCameraPicker();
    }

    private void onSubmitClick(View v) {
        // Checks run in a fixed order and stop at the first failure with a toast: name,
        // certificate type, ID number, phone, vehicle type, city, gender, then the agreement box.
        // Text inputs are trimmed, so input of only spaces counts as empty.
        name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请输入姓名");
            return;
        }

        if (certTypeIndex != -1) {
            certType = selectedCertType;
        } else {
            ToastUtils.show("证件类型不能为空");
            return;
        }

        idNumber = idNumberEdit.getText().toString().trim();
        // After trimming, only emptiness is checked; no format rule is applied to the ID number.
        if (idNumber.length() == 0) {
            ToastUtils.show("请输入正确的证件号码");
            return;
        }
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        if (carTypeIndex != -1) {
            carType = selectedCarType;
        } else {
            ToastUtils.show("请选择车型");
            return;
        }
        if (cityIndex != -1) {
            city = selectedCity;
        } else {
            ToastUtils.show("请选择城市");
            return;
        }
        if (genderIndex != -1) {
            gender = selectedGender;
        } else {
            ToastUtils.show("请选择性别");
            return;
        }

        if (!agreeCheckBox.isChecked()) {
            ToastUtils.show("您需要同意服务协议和隐私协议才能注册");
            return;
        }

        // A real avatar goes to confirmation; none or the placeholder image asks for a photo first
        if (avatarUrl != null && !"http://storage.example/safetyEducation/image/20241230/19d06e0d5e24ceb7c6c4c91b9217a1ca_979.jpg?Expires=1735530712&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE".equals(avatarUrl)) {
            showConfirmDialog();
        } else {
            // Opens the camera screen directly, without the CAMERA permission check that
            // openCameraPicker performs.
            launchCameraActivity();
        }
    }

    private void onServerClick(View v) {
        startActivity(new Intent(this, ServerActivity.class));
    }

    private void handleAvatarResult(ActivityResult result) {
        // Results other than RESULT_OK leave the avatar unchanged and show nothing.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String path = data.getStringExtra("path");
                LogUtils.info("TAKE_AVATAR->%s", path);
                if (path != null) {
                    avatarUrl = path;
                    // A path not starting with "http" is treated as relative and appended to a
                    // fixed base URL. For example, "img/a.jpg" becomes the base followed by
                    // "img/a.jpg"; Glide then loads the result into the form's avatar.
                    if (!avatarUrl.startsWith("http")) {
                        avatarUrl = "https://storage.example/" + avatarUrl;
                    }
                    Glide.with(this).load(avatarUrl).into(avatarImage);
                } else {
                    ToastUtils.show("读取图片失败");
                }
            } else {
                ToastUtils.show("读取图片失败");
            }
        }
    }

    private void handleMapResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String address = data.getStringExtra("address");
                // Missing coordinates fall back to 0.0. Longitude comes first, so longitude 116.4
                // and latitude 39.9 give "116.400000,39.900000". The shown address is what
                // addExaminee later reads from areaText.
                double longitude = data.getDoubleExtra("longitude", 0.0);
                double latitude = data.getDoubleExtra("latitude", 0.0);
                location = String.format("%.6f,%.6f", longitude, latitude);
                areaText.setText(address);
            }
        }
    }

    private void onCameraCheckPermissionResult(Map<String, Boolean> result) {
        // Starts true and ANDs every value, so it ends true only when every requested permission
        // was granted, or when the map is empty. The camera screen opens only in that case.
        boolean deny = true;
        for (Boolean val : result.values()) {
            deny = deny && val;
        }

        if (deny) {
            launchCameraActivity();
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    private void handleCameraSettingsResult(ActivityResult result) {
        // On RESULT_OK it goes back through openCameraPicker, which checks the camera permission
        // again before launching.
        if (result.getResultCode() == RESULT_OK) {
            openCameraPicker();
        }
    }

    private void handleLocationPermissionResult(Map<String, Boolean> result) {
        // Same all-granted check. On success it routes to the map picker through mapPickLauncher,
        // so the chosen place returns to handleMapResult.
        boolean deny = true;
        for (Boolean val : result.values()) {
            deny = deny && val;
        }

        if (deny) {
            LRouter
                    .build("/host/MapPlaceChoose", null)
                    .withActivityLaunch(mapPickLauncher)
                    .navigation(RegActivity.this, null);
        } else {
            ToastUtils.show("请打开定位权限");
        }
    }

    private void handleCameraPermissionResult(Map<String, Boolean> result) {
        // Same all-granted check for the camera request. openCameraPicker then finds CAMERA
        // granted and launches the camera screen.
        boolean deny = true;
        for (Boolean val : result.values()) {
            deny = deny && val;
        }

        if (deny) {
            openCameraPicker();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    private void onBackClick(View v) {
        // Wired to the toolbar navigation icon in onCreate.
        finish();
    }

    private void setupAgreementText(TextView textView) {
        // The sentence is placed on the checkbox label, with two character ranges turned into
        // tappable spans.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String txt = "我已阅读并同意《服务协议》和《隐私政策》";
        builder.append(txt);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                startActivity(new Intent(RegActivity.this, ContractActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the span in the paint's link colour without the default underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // The half-open range 7 to 13 covers 《服务协议》 with its brackets: index 7 is the opening 《
        // and index 12 the closing 》.
        builder.setSpan(clickableSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                // Sends a title and the privacy text from string resources as one HashMap extra.
                // HashMap is Serializable, so putExtra stores it as a Serializable.
                HashMap<String, String> map = new HashMap<>();
                map.put("title", "隐私协议");
                map.put("data", getResources().getString(StringIds.priv_content));
                Intent intent = new Intent(RegActivity.this, MyWebActivity.class);
                intent.putExtra("data", map);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // The range 14 to 20 covers 《隐私政策》, indexes 14 to 19, which ends the 20-character string.
        builder.setSpan(clickableSpan1, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);
        // LinkMovementMethod makes taps reach the ClickableSpans. Without it the spans are drawn
        // but do not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
    }

    private void showConfirmDialog() {
        // The views, listeners and show listener are built only on the first call. Later calls
        // reuse the dialog, and the show listener refreshes its contents each time.
        if (confirmDialog == null) {
            View customView = View.inflate(this, LayoutIds.dialog_reg_confirm, null);
            customView.findViewById(ViewIds.tv_count_off).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel removes pending ticks so the countdown stops with the dialog. The
                    // next show restarts it from 10.
                    countdownHandler.removeCallbacks(countdownTask);
                    confirmDialog.dismiss();
                }
            });
            customView.findViewById(ViewIds.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both calls use the snapshot fields from onSubmitClick. Integer.parseInt
                    // throws NumberFormatException for an id or key that is not numeric; the
                    // gender keys are "1" or "2".
                    countdownHandler.removeCallbacks(countdownTask);
                    viewModel.register(Integer.parseInt(certType.id), idNumber, phone, carType.id, city.areaCode, name, avatarUrl, Integer.parseInt(gender.key));
                    // The regex keeps only characters in the ranges A-z and 0-9 plus parentheses,
                    // so a text like "小型汽车(C1)" becomes "(C1)". The area is the current areaText
                    // content, and location may still be null.
                    viewModel.addExaminee(idNumber, phone, carType.text.replaceAll("[^(A-z0-9)]", ""), areaText.getText().toString().trim(), name, location, Integer.parseInt(gender.key));

                    confirmDialog.dismiss();
                }
            });
            ImageView avatar = customView.findViewById(ViewIds.iv_user_img);
            TextView infoText = customView.findViewById(ViewIds.tv_pwd);
            confirmButton = customView.findViewById(ViewIds.tv_confirm);
            // Not cancelable, so only the cancel and confirm buttons close it.
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(customView)
                    .setCancelable(false)
                    .create();
            confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Rebuilds the summary from the current city pick and the field texts, each
                    // followed by a red reminder line, and reloads the avatar.
                    SpanUtils spanUtils = new SpanUtils();
                    infoText.setText(spanUtils
                            .append("报名地：" + selectedCity.toString())
                            .append("\n影响警示教育学时上报").setForegroundColor(Color.RED)
                            .append("\n\n证件号码：" + idNumberEdit.getText().toString().trim())
                            .append("\n请确认证件号码").setForegroundColor(Color.RED)
                            .append("\n\n姓名：" + nameEdit.getText().toString().trim())
                            .append("\n请确认姓名").setForegroundColor(Color.RED)
                            .append("\n\n手机号：" + phoneEdit.getText().toString().trim())
                            .append("\n请确认手机号").setForegroundColor(Color.RED)
                            .create());
                    Glide.with(RegActivity.this).load(avatarUrl).into(avatar);
                    // Each show resets the count and disables confirm. The label starts at
                    // "(10秒)确认", and the first tick is posted one second later.
                    countdownSeconds = 10;
                    confirmButton.setEnabled(false);
                    confirmButton.setText(String.format("(%d秒)确认", countdownSeconds));
                    countdownHandler.postDelayed(countdownTask, 1000);
                }
            });
        }
        confirmDialog.show();
    }

    // Counts the confirm button down once a second, then enables it
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Trace: after 1 s the count goes 10 to 9 and the label updates. The tenth run brings
            // it to 0, sets the label to "确认" and enables the button, so confirm unlocks about ten
            // seconds after the dialog shows.
            countdownSeconds--;

            if (countdownSeconds > 0) {
                if (confirmButton != null) {
                    confirmButton.setText("(" + countdownSeconds + "秒)确认");
                }
                // Reposts itself only while seconds remain. The final run posts nothing, which
                // ends the chain.
                countdownHandler.postDelayed(countdownTask, 1000);
            } else {
                if (confirmDialog != null) {
                    confirmButton.setText("确认");
                    confirmButton.setEnabled(true);
                }
            }
        }
    };

    private void launchCameraActivity() {
        // The camera screen's result comes back through avatarPickLauncher to handleAvatarResult.
        Intent intent = new Intent(this, CheckCameraActivity.class);
        avatarPickLauncher.launch(intent);
    }

    private AlertDialog getLoadingDialog() {
        // Built once, transparent and not cancelable. The window width is set to half the display
        // width, so a 1080 px display gives 540 px.
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(LayoutIds.dialog_loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
            int width = (int) (display.getWidth() * 0.5);
            params.width = width;

            LogUtils.debug("width->%d", width);
            loadingDialog.getWindow().setAttributes(params);
        }
        return loadingDialog;
    }

    private void initView() {
        // Must run after setContentView, which supplies these views, and before setupAdapters,
        // which attaches adapters to the drop-downs found here.
        nameEdit = findViewById(ViewIds.et_name);
        idNumberEdit = findViewById(ViewIds.et_idnumber);
        phoneEdit = findViewById(ViewIds.et_phone);
        certTypeView = findViewById(ViewIds.atv_cert_type);
        carTypeView = findViewById(ViewIds.atv_car_type);
        cityView = findViewById(ViewIds.atv_city);
        genderView = findViewById(ViewIds.atv_gender);
        areaText = findViewById(ViewIds.til_area);
        photoButton = findViewById(ViewIds.btn_photo);
        avatarImage = findViewById(ViewIds.iv_avatar);
        submitButton = findViewById(ViewIds.btn_submit);
        serverLink = findViewById(ViewIds.server_link);

        // Each drop-down records its pick only on an item click. Typing text alone never changes
        // the stored index or item.
        certTypeView.setOnItemClickListener((parent, view, position, id) -> onCertTypeSelected(parent, view, position, id));
        carTypeView.setOnItemClickListener((parent, view, position, id) -> onCarTypeSelected(parent, view, position, id));
        cityView.setOnItemClickListener((parent, view, position, id) -> onCitySelected(parent, view, position, id));
        genderView.setOnItemClickListener((parent, view, position, id) -> onGenderSelected(parent, view, position, id));
        areaText.setOnClickListener(v -> onLocationClick(v));
        photoButton.setOnClickListener(v -> onPhotoClick(v));
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        serverLink.setOnClickListener(v -> onServerClick(v));

        agreeCheckBox = findViewById(ViewIds.cb_agree);
        setupAgreementText(agreeCheckBox);
    }

    private void setupAdapters() {
        // Each adapter wraps its field list. These lists start empty except genders and are filled
        // by the handlers when the loads below succeed.
        carTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, carTypes);
        carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeView.setAdapter(carTypeAdapter);

        cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityView.setAdapter(cityAdapter);

        certTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, certTypes);
        certTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        certTypeView.setAdapter(certTypeAdapter);

        genderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, genders);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderView.setAdapter(genderAdapter);

        // Observers use this activity as the lifecycle owner, so callbacks arrive only while it is
        // active and stop once it is destroyed.
        viewModel.getLoading().observe(this, this::showLoading);
        viewModel.getIdTypes().observe(this, this::handleCertTypes);
        viewModel.getDriveTypes().observe(this, this::handleCarTypes);
        viewModel.getCities().observe(this, this::handleCities);
        viewModel.getRegisterResult().observe(this, this::showRegisterResult);

        // Starts the three list loads. Their results arrive through handleCertTypes,
        // handleCarTypes and handleCities.
        viewModel.loadIdTypes();
        viewModel.loadDriveTypes();
        viewModel.loadCityList();
    }

    public void openMapPicker() {
        // Only ACCESS_FINE_LOCATION is checked. If it is missing, an explanation dialog's OK
        // requests five permissions, and handleLocationPermissionResult opens the map only if all
        // five are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用定位权限")
                    .setMessage("用于查询当前定位地址信息")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            locationPermissionLauncher.launch(new String[]{
                                    Manifest.permission.ACCESS_NETWORK_STATE,
                                    Manifest.permission.INTERNET,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_WIFI_STATE});
                        }
                    }).show();
        } else {
            // The map picker runs through mapPickLauncher, so its result reaches handleMapResult.
            LRouter
                    .build("/host/MapPlaceChoose", null)
                    .withActivityLaunch(mapPickLauncher)
                    .navigation(RegActivity.this, null);
        }
    }

    public void openCameraPicker() {
        // If CAMERA is not granted, an explanation dialog's OK requests it. The return keeps the
        // camera screen from opening before that answer comes back to
        // handleCameraPermissionResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    }).show();
            return;
        }

        launchCameraActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. It reads the same extras as
        // handleMapResult and writes location and areaText the same way.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                String address = data.getStringExtra("address");
                double longitude = data.getDoubleExtra("longitude", 0.0);
                double latitude = data.getDoubleExtra("latitude", 0.0);
                location = String.format("%.6f,%.6f", longitude, latitude);
                areaText.setText(address);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because initView finds its views in this layout.
        setContentView(LayoutIds.activity_reg);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));

        // Scoped to this activity, so the same view model instance is returned across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(RegViewModel.class);

        // initView has to run before setupAdapters, which uses both the drop-down views and the
        // view model created above.
        initView();
        setupAdapters();
    }
}
