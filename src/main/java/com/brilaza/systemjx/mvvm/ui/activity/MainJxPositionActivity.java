/*
 * Shows a horizontal list of process stages and, below it, the items of the chosen stage. Both
 * lists come from MainJxViewModel.queryItemRecord and arrive in onPositionsLoaded through the
 * progressList LiveData. That one callback does two jobs: while positions is empty the result is
 * taken as the stage list, and otherwise it is taken as one stage's items, which fill
 * positionInfos and set the host button labels. Button and tag taps call queryItemActionDetail,
 * and onActionDetailResult reads the returned actionVisit prefix ("app:", "url:" or "text:") to
 * open a screen, an external app, a web page or a dialog. A shared loading dialog follows the view
 * model's loading flag.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.ActionDetail;
import com.brilaza.systemjx.model.entity.ProgressListBean;
import com.brilaza.systemjx.mvvm.ui.adapter.MainPositionInfoListAdapter;
import com.brilaza.systemjx.mvvm.ui.adapter.MainPositionListAdapter;
import com.brilaza.systemjx.mvvm.ui.adapter.TagListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.MainJxViewModel;
import com.edu.common.model.entity.Resp;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.config.MarketLauncher;
import app.config.StatusBarUtil;

import logging.LogUtils;

import utils.ToastUtils;

public class MainJxPositionActivity extends AppCompatActivity {

    private MainPositionListAdapter positionListAdapter;
    private MainPositionInfoListAdapter positionInfoAdapter;

    private RecyclerView positionListView;
    private RecyclerView positionInfoListView;
    private TextView hostButton;
    private TextView hostButton2;

    private MainJxViewModel viewModel;
    private String bizCode;
    /**
     * Whether this list is empty decides how the next progressList value is read, so callers clear
     * it before a request whose result must be treated as the stage list again.
     */
    private ArrayList<ProgressListBean> positions = new ArrayList<>();
    /**
     * Items of the selected stage, shared by reference with positionInfoAdapter, so it is cleared
     * and refilled in place rather than reassigned.
     */
    private ArrayList<ProgressListBean> positionInfos = new ArrayList<>();
    private AlertDialog loadingDialog;
    /**
     * First item with studyStatus "1" in the latest item list, or null when there is none; both
     * host buttons act on it.
     */
    private ProgressListBean selectedProgress;
    private AlertDialog confirmDialog;

    /**
     * The dialog is built on first use and then reused, so later calls only show it again.
     */
    private void showOpenAppDialog() {

        if (confirmDialog == null) {
            confirmDialog = new MaterialAlertDialogBuilder(this)
                    .setTitle("温馨提示")
                    .setMessage("是否打开”交管12123“APP。")
                    .setPositiveButton("确定", this::onOpenAppConfirmed)
                    .setNegativeButton("取消", this::onOpenAppCancelled)
                    .create();
        }
        confirmDialog.show();
    }

    private void initData() {

    }

    /**
     * Reports whether the package manager knows the package; NameNotFoundException is mapped to
     * false rather than thrown.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launches the fixed package when it is installed; otherwise MarketLauncher opens the store
     * page for that same package.
     */
    private void onOpenAppConfirmed(DialogInterface dialogInterface, int i) {
        String packageName = "com.tmri.app.main";

        boolean installed = isPackageInstalled(this, packageName);
        if (installed) {
            launchApp(packageName);
        } else {
            // 未安装应用市场页面
            MarketLauncher.openMarket(this, packageName);


        }
    }

    private void onOpenAppCancelled(DialogInterface dialogInterface, int i) {
        confirmDialog.dismiss();

    }

    /**
     * Does nothing without a selected item. If the item has actions, only the first action's
     * detail is queried; without actions, the item name and resultRemark are shown in a closable
     * dialog.
     */
    private void onHostClick(View view) {
        if (selectedProgress != null) {
            if(selectedProgress.itemActionVoList!=null&&selectedProgress.itemActionVoList.size()>0){
                viewModel.queryItemActionDetail(selectedProgress.itemActionVoList.get(0).bizId
                        ,selectedProgress.itemActionVoList.get(0).id);
            }else {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                        .setTitle(selectedProgress.itemName)
                        .setMessage(selectedProgress.resultRemark)
                        .setPositiveButton("关闭", (dialog, which) -> {
                            dialog.dismiss();
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Queries the second action; onPositionsLoaded makes this button visible only when the
     * selected item has two or more actions.
     */
    private void onHost2Click(View view) {
        if (selectedProgress != null) {
            if(selectedProgress.itemActionVoList!=null){
                viewModel.queryItemActionDetail(selectedProgress.itemActionVoList.get(1).bizId
                        ,selectedProgress.itemActionVoList.get(1).id);
            }
        }
    }

    private void setLoadingVisible(Boolean isLoading) {
        if (isLoading) {
            getLoadingDialog().show();

        } else {

            getLoadingDialog().hide();

        }
    }

    /**
     * Empty or null results are ignored, so an empty response leaves both lists and the buttons as
     * they were.
     */
    private void onPositionsLoaded(List<ProgressListBean> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // An empty positions list means this result is the stage list. Once it is filled, the item
        // request below comes back through this method and takes the else branch.
        if (positions.size() == 0) {
            positions.addAll(list);
            positionListAdapter.notifyDataSetChanged();
            // Selects the first stage with studyStatus "1", scrolls to it and requests its items,
            // then returns so the last-stage fallback does not run.
            for (int i = 0; i < list.size(); i++) {
                if ("1".equals(list.get(i).studyStatus)) {
                    positionListView.scrollToPosition(i);
                    positionListAdapter.setSelectedPosition(i);
                    viewModel.queryItemRecord(bizCode, list.get(i).itemId);
                    return;
                }
            }
            // No stage has status "1", so the last stage is selected. The list scrolls only when
            // that stage has status "2"; for statuses ["2","2","0"], index 2 is selected without
            // scrolling.
            if ("2".equals(list.get(list.size() - 1).studyStatus)) {
                positionListView.scrollToPosition(list.size() - 1);
            }
            positionListAdapter.setSelectedPosition(list.size() - 1);
            viewModel.queryItemRecord(bizCode, list.get(list.size() - 1).itemId);

        } else {
            // Item-list branch: the items replace positionInfos and decide the host button text.
            positionInfos.clear();
            positionInfos.addAll(list);
            String text = "该流程未开始";
            selectedProgress = null;
            // The loop stops at the first "1" item, taking its name and making it selected. A "2"
            // item sets the finished text, but a later "1" item overwrites it. With ["2","0"] the
            // text is the finished text and nothing is selected; with only "0" items it stays the
            // not-started text.
            for (int i = 0; i < list.size(); i++) {
                if ("1".equals(list.get(i).studyStatus)) {
                    text = list.get(i).itemName;
                    selectedProgress = list.get(i);
                    break;
                }
                if ("2".equals(list.get(i).studyStatus)) {
                    text = "该流程已完成";
                }

            }
            // The second button is hidden first, so it shows only when the switch below finds at
            // least two actions.
            hostButton2.setVisibility(View.GONE);
            if (selectedProgress != null) {
                if (selectedProgress.itemActionVoList != null) {
                    // With no actions the item name stays on the first button. With one action,
                    // that action's name replaces it. With two or more, the second button also
                    // shows the second action's name.
                    switch (selectedProgress.itemActionVoList.size()) {
                        case 0:
                            break;
                        case 1:
                            text = selectedProgress.itemActionVoList.get(0).actionName;
                            break;
                        default:
                            text = selectedProgress.itemActionVoList.get(0).actionName;
                            hostButton2.setText(selectedProgress.itemActionVoList.get(1).actionName);
                            hostButton2.setVisibility(View.VISIBLE);
                            break;
                    }
                }

            }
            hostButton.setText(text);
            positionInfoAdapter.notifyDataSetChanged();
        }
    }


    /**
     * A null response is ignored. A failed response or one without data shows its message as a
     * toast.
     */
    private void onActionDetailResult(Resp<ActionDetail> resp) {
        if (resp != null) {
            if (resp.success && resp.data != null) {
                //协议示例
                //app:...?toHost
                //app:...?toTest
                //app:...?12123
                //url:https://www.baidu.com
                //text:提示内容
                String actionVisit = resp.data.actionVisit;
                if (actionVisit != null && actionVisit.length() > 0) {
                    // For "app:" values the substrings are tested in a fixed order, so a value
                    // containing both "12123" and "toHost" opens the app dialog. A value matching
                    // none of the three does nothing.
                    if (actionVisit.startsWith("app:")) {
                        if (actionVisit.contains("12123")) {
                            showOpenAppDialog();
                        } else if (actionVisit.contains("toHost")) {
                            this.openMainModule();
                        } else if (actionVisit.contains("toTest")) {
                            openTestPage();
                        }
                    } else if (actionVisit.startsWith("url:")) {
                        // The text after the "url:" prefix is passed as the address, and the
                        // action name as the page title.
                        this.openWebPage(resp.data.actionName, actionVisit.split("url:")[1]);
                    } else if (actionVisit.startsWith("text:")) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                                .setTitle("温馨提示")
                                .setMessage(actionVisit.split("text:")[1])
                                .setPositiveButton("关闭", (dialog, which) -> {
                                    dialog.dismiss();
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            } else {
                ToastUtils.show(resp.message);
            }
        }
    }


    private void launchApp(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Routes to the main module with isJx set to true and finishes this activity, so Back does not
     * return here.
     */
    private void openMainModule() {


        LRouter.build("/2h/main2", null)
                .withBoolean("isJx", true)
                .navigation(this, null);
        finish();
    }


    private void openTestPage() {
        Intent intent = new Intent(this, ChooseTestActivity.class);
        startActivity(intent);
    }

    /**
     * Built lazily and then shared. It has a transparent background, cannot be cancelled by the
     * user, and its width is half the display width (a 1080 px display gives 540).
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                    .setView(R.layout.loading)
                    .setBackground(new ColorDrawable(0x00000000))
                    .setCancelable(false);


            loadingDialog = builder.create();

            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            lp.width = (int) (display.getWidth() * 0.5);
            LogUtils.debug("width->%d", lp.width);
            loadingDialog.getWindow().setAttributes(lp);
        }

        return loadingDialog;
    }

    private void initView() {
        // Refresh clears the stages first, so the response to the "0" request is read as the stage
        // list and the selection logic runs again.
        findViewById(R.id.toolbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positions.clear();
                positionListAdapter.notifyDataSetChanged();
                viewModel.queryItemRecord(bizCode, "0");
            }
        });

        positionListView = findViewById(R.id.rv_position);
        positionListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        positionListAdapter = new MainPositionListAdapter(this, positions);
        positionListView.setAdapter(positionListAdapter);
        positionListAdapter.setItemClickListener(new MainPositionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Because positions is non-empty here, the response is handled as this stage's
                // item list.
                viewModel.queryItemRecord(bizCode, positions.get(position).itemId);
            }
        });
        positionInfoListView = findViewById(R.id.rv_position_info);
        positionInfoListView.setLayoutManager(new LinearLayoutManager(this));
        positionInfoAdapter = new MainPositionInfoListAdapter(this, positionInfos);
        positionInfoListView.setAdapter(positionInfoAdapter);
        // Tags inside the item list fetch an action detail the same way the host buttons do, and
        // the result goes to onActionDetailResult.
        positionInfoAdapter.setTagClickListener(new TagListAdapter.TagClickListener() {
            @Override
            public void onTagClick(String bizId, String actionId) {
                viewModel.queryItemActionDetail(bizId, actionId);
            }
        });
        hostButton = findViewById(R.id.btn_host);
        hostButton2 = findViewById(R.id.btn_host2);
        hostButton.setOnClickListener(this::onHostClick);
        hostButton2.setOnClickListener(this::onHost2Click);

    }

    /**
     * The title and URL go to MyWebActivity as one HashMap extra stored under "data".
     */
    public void openWebPage(String title, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("data", url);


        Intent intent = new Intent(this, MyWebActivity.class);
        intent.putExtra("data", params);
        startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_jx);
        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(this, 0, 0);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // bizCode is sent with every queryItemRecord call this activity makes.
        bizCode = getIntent().getStringExtra("bizCode");
        initView();
        initData();
        viewModel = new ViewModelProvider(this).get(MainJxViewModel.class);
        // Loading shows or hides the shared dialog. The dialog is only hidden, not dismissed, so
        // the same instance is reused.
        viewModel.getLoading().observe(this, this::setLoadingVisible);
        // A value retained from before recreation is skipped; the request below reloads the lists.
        final List<ProgressListBean> retainedList = viewModel.progressList.getValue();
        viewModel.progressList.observe(this, list -> {
            if (retainedList == null || list != retainedList) {
                onPositionsLoaded(list);
            }
        });
        viewModel.getActionDetail().observe(this, this::onActionDetailResult);
        // Clearing positions makes the first response be read as the stage list.
        positions.clear();
        // Item id "0" is what this class sends whenever it wants the stage list rather than one
        // stage's items.
        viewModel.queryItemRecord(bizCode, "0");

    }


}
