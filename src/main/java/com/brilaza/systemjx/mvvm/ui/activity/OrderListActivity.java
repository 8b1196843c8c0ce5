/*
 * Shows a paged, pull-to-refresh list of orders and lets the user confirm one, with an identity
 * check first when the server says checking is on. Pages are requested through
 * OrderViewModel.loadBills and come back through the getOrderList observer to showOrderList, which
 * uses page and requestedPage to decide whether to clear or append. Tapping an order stores its
 * number in orderNo and then takes one of three paths: the routed face-detect screen, the ZIM face
 * SDK flow (startVerify, token, verify, fetchResult), or LoginFaceDetectActivity. Each path ends
 * in confirmBill(orderNo) only when it succeeds, and a successful confirm reloads from page 1.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aleyn.router.LRouter;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.OrderBean;
import com.brilaza.systemjx.model.entity.VivoMethod;
import com.brilaza.systemjx.mvvm.ui.adapter.OrderListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.OrderViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import app.config.StatusBarUtil;

import utils.ToastUtils;
import util.SpUtils;

public class OrderListActivity extends AppCompatActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Passed by reference to OrderListAdapter, so it is changed in place and then announced with
     * notifyDataSetChanged; the shown code never reassigns it.
     */
    private ArrayList<OrderBean> orderList = new ArrayList<>();

    private OrderListAdapter adapter;
    private View emptyView;

    // 当前页，用于分页
    private int page = 1;
    // Page sent with the latest load; showOrderList sets page to the one after it.
    private int requestedPage = 1;

    private OrderViewModel viewModel;
    // 当前选择确认的订单
    private String orderNo;

    /**
     * Registered in a field initializer so it exists before the activity reaches STARTED, which
     * registerForActivityResult requires. Both the routed face-detect screen and
     * LoginFaceDetectActivity report here. Only RESULT_OK confirms the order saved in orderNo; any
     * other result leaves it unconfirmed and shows no message.
     */
    private final ActivityResultLauncher<Intent> faceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK)
                viewModel.confirmBill(orderNo);
        }
    });


    // 加载下一页订单
    private void loadMoreOrders(RefreshLayout refreshLayout) {
        // Records which page was asked for; showOrderList advances page from this value only when
        // a non-null list arrives, so a null list makes the next load ask for the same page again.
        requestedPage = page;
        viewModel.loadBills(page);
        // Ends the load-more animation after a fixed 1000 ms delay, not when the data actually
        // arrives.
        refreshLayout.finishLoadMore(1000);
    }

    /**
     * Defaults until handleVivoMethod gets a response: checking on, routed method off. A tap
     * before that response therefore goes down the SDK or LoginFaceDetectActivity path.
     */
    private boolean vivoOpen = true;
    private boolean vivoMethodEnabled = false;

    private void showOrderList(List<OrderBean> listData){
        // 账单数据驱动刷新
        if (listData != null) {
            // page is 1 only after the first load, a pull-to-refresh or a post-confirm reload, so
            // those replace the list while later pages append. Trace: the first load sends 1, the
            // list is cleared and filled, and page becomes 2; load more sends 2, the items are
            // appended, and page becomes 3.
            if (page == 1) this.orderList.clear();
            // contains uses OrderBean equality, so an order already held, for example one that
            // shifted onto the next page, is skipped rather than shown twice.
            for (OrderBean bean : listData)
                if (!this.orderList.contains(bean)) this.orderList.add(bean);
            adapter.notifyDataSetChanged();
            page = requestedPage + 1;
        }
        // Runs even for a null list, so the empty view matches whatever is already held.
        emptyView.setVisibility(orderList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    // 重新拉取账单
    private void handleReloadResult(BaseResp resp) {
        // A successful confirm resets to page 1 so the reloaded list replaces the old one and
        // shows the order's new state; a failure only shows the server message.
        if (resp.success) {
            page = 1;
            requestedPage = page;
            viewModel.loadBills(page);
        } else {
            ToastUtils.show(resp.message);
        }
    }

    // 获取刷脸Token
    private void handleFaceToken(Resp<String> resp) {
        if (resp.success)
            startFaceVerify(resp.data);
        else ToastUtils.show(resp.message);
    }

    private void handleVerifyResult(BaseResp resp) {
        if (resp.success) {
            viewModel.confirmBill(orderNo);
        } else {
            ToastUtils.show(resp.message);
        }
    }

    private void handleVivoMethod(Resp<VivoMethod> resp) {
        if (resp.success && resp.data != null) {
            // Each flag is on only for the exact string "1"; any other value, including null,
            // turns it off.
            vivoOpen = "1".equals(resp.data.isOpen);
            vivoMethodEnabled = "1".equals(resp.data.method);
        }
    }

    private void startFaceVerify(String token) {
        ZIMFacadeBuilder.create(this).verify(token, true, zimResponse -> {
            /**
             * 认证结束
             */
            if (zimResponse == null) return true;
            // Codes 1001, 1003, 2002 and 2003 only show a message and never call fetchResult, so
            // no confirm follows. Code 2006 shows a message but still submits the token, as does
            // any other code; the server's answer comes back through getQueryResult to
            // handleVerifyResult.
            switch (zimResponse.code) {
                case 1001:
                    Toast.makeText(getApplicationContext(), "系统错误", Toast.LENGTH_LONG).show();
                    break;
                case 1003:
                    Toast.makeText(getApplicationContext(), "用户退出", Toast.LENGTH_LONG).show();
                    break;
                case 2002:
                    Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
                    break;
                case 2003:
                    /**
                     * 客户侧设备时间错误
                     */
                    Toast.makeText(getApplicationContext(), "客户端设备时间错误", Toast.LENGTH_LONG).show();
                    break;
                case 2006:
                    viewModel.fetchResult(token);
                    Toast.makeText(getApplicationContext(), "刷脸失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    // 提交认证
                    viewModel.fetchResult(token);
            }
            return true;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results for registered launchers such as faceLauncher go to their callbacks and stop
        // here. Only results the registry does not claim fall through to the RESULT_OK confirm
        // below.
        if (getActivityResultRegistry().dispatchResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            viewModel.confirmBill(orderNo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The same reset as after a confirm: with page and requestedPage both 1,
                // showOrderList clears the list before adding.
                page = 1;
                requestedPage = page;
                viewModel.loadBills(page);
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(layout -> loadMoreOrders(layout));
        emptyView = findViewById(R.id.v_empty);

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderListAdapter(this, orderList);
        recyclerView.setAdapter(adapter);
        adapter.setListener(orderNo -> {
            // Saved before any verification starts, because the launcher callback, the SDK flow
            // and onActivityResult all read orderNo later.
            OrderListActivity.this.orderNo = orderNo;
            if (vivoOpen) {
                if (vivoMethodEnabled) {
                    LRouter.build("/2h/faceDetect", null)
                            .withActivityLaunch(faceLauncher)
                            .navigation(OrderListActivity.this, null);
                    return;
                }
                // idNumberType is written by PersonInfoActivity from the user-info response. Only
                // "1" or "7" take the SDK path; any other value opens LoginFaceDetectActivity with
                // the stored idNumber.
                String idNumberType = SpUtils.getInstance().getString("idNumberType");
                if ("1".equals(idNumberType) || "7".equals(idNumberType)) {
                    // Sends the device meta info from ZIMFacade; the token comes back through
                    // getVerifyResult to handleFaceToken, which starts startFaceVerify.
                    viewModel.startVerify(ZIMFacade.getMetaInfos(OrderListActivity.this));
                } else {
                    faceLauncher.launch(new Intent(OrderListActivity.this, LoginFaceDetectActivity.class)
                            .putExtra("data", SpUtils.getInstance().getString("idNumber")));
                }
            } else {
                // With checking off, the order is confirmed straight away without any face step.
                viewModel.confirmBill(orderNo);
            }
        });

        viewModel = new ViewModelProvider(this).get(OrderViewModel.class);
        viewModel.getOrderList().observe(this, list -> {
            showOrderList(list);
        });
        viewModel.getConfirmResult().observe(this, baseResp -> {
            handleReloadResult(baseResp);
        });
        viewModel.getVerifyResult().observe(this, stringResp -> {
            handleFaceToken(stringResp);
        });
        viewModel.getQueryResult().observe(this, baseResp -> {
            handleVerifyResult(baseResp);
        });
        viewModel.getVivoMethod().observe(this, vivoMethodResp -> {
            handleVivoMethod(vivoMethodResp);
        });
        // Fetched once per creation; until it answers, the tap handler uses the defaults of
        // vivoOpen and vivoMethodEnabled.
        viewModel.loadVivoMethod();

        requestedPage = page;
        viewModel.loadBills(page);
    }
}
