/*
 * Shows the saved camera and voice check status and starts whichever check has not yet passed. The
 * ViewModel's LiveData drives showCheckResult, which sets the status texts and marks passed items
 * as unclickable. Tapping an item that has not passed opens its check activity through a result
 * launcher. A RESULT_OK from that activity tells the ViewModel to mark the check done, and
 * whatever the ViewModel then publishes is drawn again by the same observer.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.twohour.mvvm.model.entity.HardwareCheck;
import com.brilaza.twohour.mvvm.viewmodel.HardwareCheckViewModel;

import v2.ColorIds;
import v2.ViewIds;
import v2.LayoutIds;

public class HardwareCheckActivity extends AppCompatActivity implements View.OnClickListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);//允许从资源中使用矢量图
    }

    //摄像头、语音是否已检测通过
    private boolean cameraPassed = false;
    /**
     * Set to true only by showCheckResult, and no code here sets either flag back to false, so a
     * passed item stays locked for the life of this activity.
     */
    private boolean voicePassed = false;

    private LinearLayout voiceCheckItem;
    private LinearLayout cameraCheckItem;

    private TextView cameraStatusText;
    private TextView voiceStatusText;
    private TextView cameraCheckLabel;
    private TextView voiceCheckLabel;

    private HardwareCheckViewModel viewModel;

    /**
     * Registered in the constructor, because result launchers must be registered before the
     * activity reaches the started state.
     */
    private final ActivityResultLauncher<Intent> voiceLauncher;
    private final ActivityResultLauncher<Intent> cameraLauncher;

    public HardwareCheckActivity() {
        //注册跳到麦克风和摄像头验证activity
        this.voiceLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onVoiceCheckResult);
        this.cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCameraCheckResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityHardwareCheck);

        initView();
        // initView runs first, so the views and click listeners exist before the first LiveData
        // value is drawn.
        viewModel = new ViewModelProvider(this).get(HardwareCheckViewModel.class);

        viewModel.getHardwareCheck().observe(this, hardwareCheck -> {
            showCheckResult(hardwareCheck);
        });
        // The observer is attached before loading starts, so the first value published by the load
        // is drawn.
        viewModel.loadHardwareCheck();

    }

    private void initView() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(v -> onNavigationBack(v));

        voiceCheckItem = findViewById(ViewIds.voiceCheckItem);
        cameraCheckItem = findViewById(ViewIds.cameraCheckItem);

        cameraStatusText = findViewById(ViewIds.cameraStatusText);
        voiceStatusText = findViewById(ViewIds.voiceStatusText);
        cameraCheckLabel = findViewById(ViewIds.cameraCheckLabel);
        voiceCheckLabel = findViewById(ViewIds.voiceCheckLabel);

        voiceCheckItem.setOnClickListener(this);
        cameraCheckItem.setOnClickListener(this);
    }

    private void onNavigationBack(View view) {
        finish();
    }

    private void onVoiceCheckResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // A cancelled check returns any other code and leaves the stored state unchanged.
            viewModel.markVoiceChecked();
        }
    }

    private void onCameraCheckResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            viewModel.markCameraChecked();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.voiceCheckItem) {
            // This flag is a second guard next to setClickable(false); it stops a relaunch of a
            // check that has already passed.
            if (!voicePassed) {
                Intent intent = new Intent(this, VoiceCheckActivity.class);
                voiceLauncher.launch(intent);
            }
        } else if (viewId == ViewIds.cameraCheckItem) {
            if (!cameraPassed) {
                Intent intent = new Intent(this, CheckCameraActivity.class);
                cameraLauncher.launch(intent);
            }
        }
    }

    /**
     * With null, both checks show as unchecked; with enable false, both show as expired and
     * neither flag changes. Otherwise each check is drawn on its own, so checkCamera true with
     * checkVoice false locks the camera item and leaves the voice item tappable.
     */
    private void showCheckResult(HardwareCheck hardwareCheck) {
        if (null == hardwareCheck) {
            cameraStatusText.setText("未检测");
            voiceStatusText.setText("未检测");
            cameraStatusText.setTextColor(getResources().getColor(ColorIds.textUnchecked));
            voiceStatusText.setTextColor(getResources().getColor(ColorIds.textUnchecked));

            return;
        }

        if (!hardwareCheck.enable) {
            cameraStatusText.setText("检测过期");
            voiceStatusText.setText("检测过期");
            cameraStatusText.setTextColor(getResources().getColor(ColorIds.textUnchecked));
            voiceStatusText.setTextColor(getResources().getColor(ColorIds.textUnchecked));
            return;
        }

        if (hardwareCheck.checkCamera) {
            cameraStatusText.setText("摄像头检测通过");
            cameraStatusText.setTextColor(getResources().getColor(ColorIds.textPassed));

            cameraPassed = true;
            cameraCheckItem.setBackgroundColor(getResources().getColor(ColorIds.itemCheckedBackground));
            // This runs after initView's setOnClickListener, which made the item clickable, so the
            // item ends up unclickable.
            cameraCheckItem.setClickable(false);
            cameraCheckLabel.setText("摄像头已检测");
            cameraCheckLabel.setTextColor(getResources().getColor(ColorIds.labelChecked));
        } else {
            cameraStatusText.setText("未检测");
            cameraStatusText.setTextColor(getResources().getColor(ColorIds.textUnchecked));
        }

        if (hardwareCheck.checkVoice) {
            voiceStatusText.setText("语音检测通过");
            voiceStatusText.setTextColor(getResources().getColor(ColorIds.textPassed));

            voicePassed = true;
            voiceCheckItem.setBackgroundColor(getResources().getColor(ColorIds.itemCheckedBackground));
            voiceCheckItem.setClickable(false);
            voiceCheckLabel.setText("语音已检测");
            voiceCheckLabel.setTextColor(getResources().getColor(ColorIds.labelChecked));
        } else {
            // The else branches reset only the status text and color; a label or background
            // already set to the checked state is not changed back.
            voiceStatusText.setText("未检测");
            voiceStatusText.setTextColor(getResources().getColor(ColorIds.textUnchecked));
        }
    }
}
