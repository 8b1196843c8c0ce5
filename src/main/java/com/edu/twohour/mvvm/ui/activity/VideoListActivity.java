/*
 * Lists video courses and starts study sessions behind a camera-permission check. onCreate
 * restores any pending intent and builds the list and its adapter. observeViewModel then
 * subscribes to three view-model streams and starts each load, and their callbacks feed banner
 * text, the course list and optional-course data into the same adapter. As the CourseStudy
 * implementation, it receives intents through applyIntent. It launches them directly when camera
 * permission is held; otherwise it asks for the permission and launches the stored pendingIntent
 * from onPermissionsResult. A RESULT_OK from that launch reloads optional courses. Pull-to-refresh
 * and the refresh menu item both end in onRefresh.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.MenuRes;
import res.ViewIds;

import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.OptionalCourseBean;
import com.edu.twohour.mvvm.ui.adapter.VideoOptionAdapter;
import com.edu.twohour.mvvm.ui.common.CourseStudy;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Map;

import utils.ToastUtils;

public class VideoListActivity extends AppCompatActivity implements CourseStudy, OnRefreshListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private VideoOptionAdapter adapter;
    private MainViewModel viewModel;
    /**
     * Carries every study intent, whether launched directly or after a permission grant. Only a
     * RESULT_OK result triggers a reload.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLauncherResult);
    /**
     * Holds the intent while the permission prompt is open; it is set from the dialog's
     * confirm button and kept across recreation in the saved instance state.
     */
    private Intent pendingIntent;
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);
    private boolean showSecondaryItem;
    private boolean showRefreshItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.E);

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        if (savedInstanceState != null) {
            pendingIntent = savedInstanceState.getParcelable("pendingIntent");
        }

        // Must run before observeViewModel, because the observers write into the adapter that
        // initView creates.
        initView();

        observeViewModel();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pendingIntent", pendingIntent);
    }

    private void observeViewModel() {
        // Each observer is attached before its matching load call.
        viewModel.getSafetyProcessing().observe(this, this::onVideoUrlLoaded);
        viewModel.loadSafetyProcessing();
        viewModel.getVideoCourses().observe(this, this::onCourseListLoaded);
        viewModel.loadVideoCourses();
        viewModel.getOptionalCourses().observe(this, this::onOptionalCourseLoaded);
        viewModel.loadOptionalCourses();
    }

    /**
     * On success, empty data shows a toast and anything else becomes the adapter's banner text. On
     * failure, the server message is shown.
     */
    private void onVideoUrlLoaded(Resp<String> url) {
        if (url.success) {
            if (TextUtils.isEmpty(url.data)) {
                ToastUtils.show("无法获取视频须知");
            } else {
                adapter.setBannerText(url.data);
            }
        } else {
            ToastUtils.show(url.message);
        }
    }

    /**
     * Uses a raw Resp; data is cast to List without checking its element type.
     */
    private void onCourseListLoaded(Resp resp) {
        if (resp != null) {
            if (resp.success) {
                adapter.setCourses((List) resp.data);
            } else {
                Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onOptionalCourseLoaded(Resp<OptionalCourseBean> resp) {
        if (resp != null) {
            if (resp.success) {
                adapter.setCourseBean(resp.data);
            } else {
                Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onLauncherResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            viewModel.loadOptionalCourses();
        }
    }

    /**
     * Launches pendingIntent only when every requested permission was granted. A single denial
     * shows a toast explaining why the camera is needed. An empty result map counts as granted.
     */
    private void onPermissionsResult(Map<String, Boolean> result) {
        boolean allOk = true;
        for (Boolean value : result.values()) {
            if (!value) allOk = false;
        }
        if (allOk) {
            launcher.launch(pendingIntent);
        } else {
            ToastUtils.show("应监管部门要求，学习过程中需要人脸识别，请开放相机权限");
        }
    }

    /**
     * Stores both flags, then invalidateOptionsMenu makes the framework call onPrepareOptionsMenu,
     * which applies them.
     */
    private void setMenuFlags(boolean showSecondaryItem, boolean showRefreshItem) {
        this.showSecondaryItem = showSecondaryItem;
        this.showRefreshItem = showRefreshItem;
        invalidateOptionsMenu();
    }

    private void initView() {
        recyclerView = findViewById(ViewIds.h2);
        refreshLayout = findViewById(ViewIds.r2);

        // The adapter starts with null data and is filled later by the three view-model callbacks.
        adapter = new VideoOptionAdapter(null, this);
        adapter.setCourseStudy(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // Hides the secondary item and shows the refresh item.
        setMenuFlags(false, true);

        findViewById(ViewIds.x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VideoListActivity.this, ExamMainActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.b, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the refresh item is handled here. Any other item returns false, leaving it
        // unconsumed.
        if (item.getItemId() == ViewIds.S1) {
            refreshList();
            return true;
        }
        return false;
    }

    /**
     * autoRefresh shows the refresh header and goes through the listener set in initView, so it
     * takes the same path as a pull.
     */
    public void refreshList() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }


    @Override
    public void applyIntent(Intent intent) {
        // Without permission, the intent is stored only when the user taps the dialog's confirm
        // button. If the dialog is dismissed any other way, nothing is stored or launched.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launcher.launch(intent);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("请允许App使用相机权限")
                    .setMessage("应监管部门要求，学习过程中需要人脸识别，请开放相机权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingIntent = intent;
                            permissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    })
                    .show();
        }
    }

    @Override
    public int getStudyProgress() {
        // Returns the view model's remaining count unchanged.
        return viewModel.getRemainingCount();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(ViewIds.i2).setVisible(showSecondaryItem);
        menu.findItem(ViewIds.S1).setVisible(showRefreshItem);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Reloads optional courses and the banner text, but not the video course list.
        // finishRefresh(1500) closes the header after 1500 ms, whether or not the loads have
        // finished.
        viewModel.loadOptionalCourses();
        viewModel.loadSafetyProcessing();
        refreshLayout.finishRefresh(1500);
    }
}
