/*
 * Drives a home screen whose buttons and progress list talk to ChangeSchoolViewModel, with a
 * LiveData observer for each result that opens activities, dialogs or web pages. Clicks set
 * requestType before asking for the head photo or tagged pages. onHeadPhotoLoaded, or
 * onStartActivityResult after the ID-photo screen, reads requestType to pick the next screen and
 * then resets it to -1. QR scanning goes through camera and storage permission launchers to the
 * scanner, and onActivityResult turns the scanned text into an app-code lookup or a web page.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.ActionDetail;
import com.brilaza.systemjx.model.entity.AppScanBean;
import com.brilaza.systemjx.model.entity.ChildrenBean;
import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.brilaza.systemjx.model.entity.ProgressListBean;
import com.brilaza.systemjx.mvvm.ui.activity.ChangeIdPhotoActivity;
import com.brilaza.systemjx.mvvm.ui.activity.ChangeIntoRequestActivity;
import com.brilaza.systemjx.mvvm.ui.activity.ChangeSchoolRequestActivity;
import com.brilaza.systemjx.mvvm.ui.activity.ChooseExamActivity;
import com.brilaza.systemjx.mvvm.ui.activity.ChooseSchoolActivity;
import com.brilaza.systemjx.mvvm.ui.activity.ChooseTestActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MainJxNewActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MarkScoreActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MyServiceListActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;
import com.brilaza.systemjx.mvvm.ui.activity.SignInActivity;
import com.brilaza.systemjx.mvvm.ui.adapter.MainPositionInfoNewListAdapter;
import com.brilaza.systemjx.mvvm.ui.adapter.PositionTagListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserAuthBean;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import app.config.MarketLauncher;

import util.BodyCodec;
import utils.ToastUtils;

public class MainFragment extends Fragment {

    /**
     * Stays null until onViewCreated assigns it, which is why onResume and refreshViewModel check
     * for null first.
     */
    private ChangeSchoolViewModel viewModel;
    private RecyclerView recyclerView;
    private MainPositionInfoNewListAdapter adapter;
    //当前已选择的存量业务列表
    private List<ChildrenBean> childrenList;
    //当前已选择的存量业务的项目名
    private String bizCode;

    /**
     * Set by clicks and by onDriverSchoolChecked just before loadHeadPhoto or checkTaggedPages.
     * Read by onHeadPhotoLoaded and onStartActivityResult, which set it to -1 after a successful
     * route.
     */
    private int requestType; //1、代学校申请；3、转入申请；4、学车签到；0、进入主页
    /**
     * Built on the first showOpenAppDialog call and reused after that.
     */
    private AlertDialog alertDialog;
    //存量项目状态列表
    private ArrayList<ProgressListBean> progressList = new ArrayList<>();
    /**
     * Registered in a field initializer so it exists before the fragment starts. It opens
     * ChangeIdPhotoActivity, and the result continues in onStartActivityResult.
     */
    private ActivityResultLauncher<Intent> startActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onStartActivityResult(result));

    private int index = 0;
    private String userType = "2";
    /**
     * Recomputed on every non-empty progress list. It chooses kskm=1 or kskm=4 in the quiz URL
     * built by the iv_adv click.
     */
    private boolean isKskm1 = true;
    /**
     * Only a successful auth response changes it. When it is false, btn_host and btn_sign_in route
     * to the auth page.
     */
    private boolean isAuth = true; //默认已注册认证
    /**
     * Asks for read and write storage together, and onMultiplePermissionsResult gets a grant flag
     * for each one.
     */
    private ActivityResultLauncher<String[]> storagePermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onMultiplePermissionsResult(result));

    /**
     * A grant leads to startQrScan(0), which checks camera and storage again before scanning.
     */
    private ActivityResultLauncher<String> cameraPermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            result -> onCameraPermissionResult(result));

    /**
     * Asks for location only when the host is a MainJxNewActivity, and reports the trace either
     * way.
     */
    private void handleAction(ChangeSchoolViewModel.IssueType issueType) {
        if (getActivity() instanceof MainJxNewActivity) {
            ((MainJxNewActivity) getActivity()).checkLocationPermission();
        }
        viewModel.reportAppTrace(issueType);
    }

    /**
     * Compresses to JPEG starting at quality 60 and steps down by 10 until the output is at most
     * 100 KB. The lowest quality tried is 20, and its output is kept whatever its size. For
     * example, a 150 KB result at 60 is redone at 50. If that is still too large, 40, 30 and 20
     * follow. Returns null for a null bitmap or on IOException.
     */
    @SuppressLint("NewApi")
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        if (bitmap == null) {
            return null;
        }
        try {
            baos = new ByteArrayOutputStream();
            int quality = 60;
            // Each pass first checks the previous attempt. The size test is skipped while baos is
            // empty, so the first pass always compresses.
            while (quality > 10) {
                //已压缩且不超过100KB时停止，否则降低质量重新压缩
                if (baos.size() != 0 && baos.size() / 1024f <= 100) {
                    break;
                }
                baos.reset();//重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//按quality%压缩，把压缩后的数据存放到baos中
                quality -= 10;
            }

            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the last
            // attempt.
            baos.flush();
            baos.close();
            byte[] bytes = baos.toByteArray();
            // NO_WRAP leaves out line breaks, so the result is one continuous string.
            result = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;

    }

    /**
     * Camera is checked first, and then, below Android 13, both storage permissions. A missing
     * permission shows an explanation dialog whose button launches the matching request, and that
     * callback calls startQrScan(0) again so every check reruns. Only when all checks pass does
     * the HMS scanner start, limited to QR codes, with mScanType as its request code.
     * onActivityResult handles code 0.
     */
    private void startQrScan(int mScanType) {
        //判断是否有相机权限
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(getActivity()).setTitle("请允许App使用相机权限").setMessage("用于获取拍照场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cameraPermissionsLauncher.launch(Manifest.permission.CAMERA);
                }
            }).show();
            return;
        }

        // From TIRAMISU on, storage is not checked, so only camera can block the scan.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            new android.app.AlertDialog.Builder(getActivity()).setTitle("请允许App使用存储权限").setMessage("用于获取相册图片等场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    storagePermissionsLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }).show();
            return;
        }
        ScanUtil.startScan(getActivity(), mScanType, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
    }

    /**
     * On later calls the cached dialog is shown again without being rebuilt.
     */
    private void showOpenAppDialog() {
        if (alertDialog == null) {
            alertDialog = new MaterialAlertDialogBuilder(getActivity())
                    .setTitle("温馨提示")
                    .setMessage("是否打开”交管12123“APP。")
                    .setPositiveButton("确定", (dialog, which) -> onOpenAppConfirmed(dialog, which))
                    .setNegativeButton("取消", (dialog, which) -> onOpenAppCancelled(dialog, which))
                    .create();
        }

        alertDialog.show();
    }

    //判断App是否已安装
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is not found, and that case
        // returns false.
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (final PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    private void onOpenAppConfirmed(DialogInterface dialog, int which) {
        // Launches the package when it is installed, and otherwise hands its name to
        // MarketLauncher.openMarket.
        if (isPackageInstalled(getActivity(), "com.tmri.app.main")) {
            launchOtherApp("com.tmri.app.main");
        } else {
            MarketLauncher.openMarket(getActivity(), "com.tmri.app.main");
        }
    }

    /**
     * Only dismisses. The dialog stays in alertDialog and is reused by showOpenAppDialog.
     */
    private void onOpenAppCancelled(DialogInterface dialog, int which) {
        alertDialog.dismiss();
    }

    /**
     * Runs after the ID-photo screen opened from onHeadPhotoLoaded. On RESULT_OK it routes by
     * requestType the same way onHeadPhotoLoaded does, but it reports the trace directly without
     * handleAction's location request. Any other result code leaves requestType as it was.
     */
    private void onStartActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (1 == requestType) {
                viewModel.reportAppTrace(ChangeSchoolViewModel.IssueType.ISSUE_HELP_DRIVER_APPLY);
                startActivity(new Intent(getActivity(), ChangeSchoolRequestActivity.class));
            } else if (3 == requestType) {
                viewModel.reportAppTrace(ChangeSchoolViewModel.IssueType.ISSUE_HELP_CHANGE_SCHOOL_APPLY);
                startActivity(new Intent(getActivity(), ChangeIntoRequestActivity.class));
            } else if (0 == requestType) {
                viewModel.activate();
            } else if (4 == requestType) {
                startActivity(new Intent(requireActivity(), SignInActivity.class));
            }
            requestType = -1;
        }
    }

    /**
     * Every entry must be granted to continue to startQrScan. An empty map also counts as all
     * granted.
     */
    private void onMultiplePermissionsResult(Map<String, Boolean> result) {
        Boolean allGranted = true;
        for (Boolean isGranted : result.values()) {
            if (!isGranted) allGranted = false;
        }
        if (allGranted) {
            startQrScan(0);
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    /**
     * Even after a grant, startQrScan may stop again to ask for storage below Android 13.
     */
    private void onCameraPermissionResult(Boolean isGranted) {
        if (isGranted) {
            startQrScan(0);
        } else {
            ToastUtils.show("请开放相机权限");
        }
    }

    /**
     * A successful response with a headUrl starting with http counts as a valid photo.
     * FaceImageSaveTask starts on its own thread, and without waiting for it the method routes by
     * requestType and resets it. A successful response without such a URL opens the ID-photo
     * screen, and routing continues in onStartActivityResult. A failed response does nothing.
     */
    private void onHeadPhotoLoaded(Resp<HeadPhotoBean> resp) {
        if (resp.success && resp.data != null && resp.data.headUrl != null && resp.data.headUrl.startsWith("http")) {
            //异步下载头像并保存Base64
            new Thread(new FaceImageSaveTask(this, resp)).start();
            if (1 == requestType) {
                handleAction(ChangeSchoolViewModel.IssueType.ISSUE_HELP_DRIVER_APPLY);
                startActivity(new Intent(getActivity(), ChangeSchoolRequestActivity.class));
            } else if (3 == requestType) {
                handleAction(ChangeSchoolViewModel.IssueType.ISSUE_HELP_CHANGE_SCHOOL_APPLY);
                startActivity(new Intent(getActivity(), ChangeIntoRequestActivity.class));
            } else if (0 == requestType) {
                viewModel.activate();
            } else if (4 == requestType) {
                startActivity(new Intent(requireActivity(), SignInActivity.class));
            }
            requestType = -1;
        } else if (resp.success) {
            startActivityLauncher.launch(new Intent(getActivity(), ChangeIdPhotoActivity.class));
        }
    }

    /**
     * Chosen by the prefix of actionVisit. For app:, the substrings 12123, toHost, toTest and
     * toScore are tested in that order, and the first match wins. url: opens the rest of the
     * string as a web page, and text: shows it in a dialog. A null response, an empty actionVisit
     * or any other prefix does nothing.
     */
    private void onActionDetailLoaded(Resp<ActionDetail> resp) {
        if (resp != null && (!resp.success || resp.data == null)) {
            ToastUtils.show(resp.message);
            return;
        }

        if (resp != null && resp.data != null && resp.data.actionVisit != null && resp.data.actionVisit.length() > 0) {
            String action = resp.data.actionVisit;
            if (action.startsWith("app:")) {
                if (action.contains("12123")) {
                    showOpenAppDialog();
                } else if (action.contains("toHost")) //返回主页
                    openHostActivity();
                else if (action.contains("toTest"))
                    openChooseTestActivity();
                else if (action.contains("toScore"))
                    openMarkScoreActivity();
            } else if (action.startsWith("url:")) {
                openDetailPage(resp.data.actionName, action.split("url:")[1]);
            } else if (action.startsWith("text:")) {
                MaterialAlertDialogBuilder dlg = new MaterialAlertDialogBuilder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage(action.split("text:")[1])
                        .setPositiveButton("关闭", (dialog, which) -> dialog.dismiss());
                dlg.create().show();
            }
        }
    }

    private void onAuthResultLoaded(Resp<UserAuthBean> resp) {
        if (resp.success) {
            // Only authResult "2" counts as authenticated. Any other value, including null, sets
            // isAuth to false.
            isAuth = "2".equals(resp.data.authResult);
        }
    }

    /**
     * opType 1 or 3 opens content as a detail page. 2 shows it as a toast, and 5 shows it in a
     * dialog that cannot be cancelled. Other types are ignored, and a successful response with
     * null data does nothing.
     */
    private void onAppScanResult(Resp<AppScanBean> resp) {
        if (resp.success && resp.data != null) {
            switch (resp.data.opType) {
                case "1":
                case "3":
                    // The token is appended only when a token exists, the content starts with the
                    // portal prefix and TOKEN is not already present. Otherwise the content opens
                    // unchanged.
                    if (viewModel.getToken() != null && resp.data.content.startsWith("https://service.example:8551/portal/") && !resp.data.content.contains("TOKEN")) {
                        // The separator depends on whether a query exists. For example,
                        // ".../portal/a?x=1" becomes ".../portal/a?x=1&TOKEN=t", and
                        // ".../portal/a" becomes ".../portal/a?TOKEN=t".
                        if (resp.data.content.contains("?"))
                            openDetailPage("详情", resp.data.content + "&TOKEN=" + viewModel.getToken());
                        else
                            openDetailPage("详情", resp.data.content + "?TOKEN=" + viewModel.getToken());
                    } else
                        openDetailPage("详情", resp.data.content);
                    break;
                case "2":
                    ToastUtils.show(resp.data.content);
                    break;
                case "5":
                    new MaterialAlertDialogBuilder(getActivity())
                            .setTitle("温馨提示")
                            .setMessage(resp.data.content)
                            .setCancelable(false)
                            .setPositiveButton("确定", null)
                            .create().show();
                    break;
            }
        } else if (!resp.success) {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * Sign-in needs a driverSchool on the user. requestType 4 then makes the head-photo handler
     * open SignInActivity once the photo check passes.
     */
    private void onDriverSchoolChecked(Resp<MyUserInfo> resp) {
        if (resp != null && resp.success && resp.data.driverSchool != null) {
            // 获取证件照片
            requestType = 4;
            viewModel.loadHeadPhoto();
        } else {
            ToastUtils.show("未进行报名申请，无法进行学车打卡！");
        }
    }

    private void onSafetyStudyResult(BaseResp resp) {
        if (resp.success) {
            // The trace is reported before navigation, and failures show the server message
            // instead.
            handleAction(ChangeSchoolViewModel.IssueType.SAFETY_STUDY);
            // 进入主页
            openHostActivity();
        } else {
            Toast.makeText(getActivity(), resp.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Result of checkTaggedPages from btn_request or btn_into. Existing in-progress pages open
     * MyServiceListActivity. Otherwise loadHeadPhoto continues with the requestType 1 or 3 that
     * the button set.
     */
    private void onServiceListResult(Boolean found) {
        if (found)
            startActivity(new Intent(requireActivity(), MyServiceListActivity.class));
        else
            viewModel.loadHeadPhoto();
    }

    /**
     * Same extra layout as openDetailPage, but without a title key.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(getActivity(), MyWebActivity.class);
        Map<String, String> data = new HashMap<>();
        data.put("data", url);
        intent.putExtra("data", (Serializable) data);
        startActivity(intent);
    }

    /**
     * A failed or null response leaves childrenList and bizCode as they were. bizCode is kept so
     * onProgressListLoaded can query item actions under the same business.
     */
    private void onChildrenLoaded(Resp<List<ChildrenBean>> resp) {
        if (resp != null && resp.success) {
            childrenList = resp.data;
            if (childrenList.size() == 0) {
                //如果没有选择存量业务，那就去选择存量业务
                viewModel.loadItemList();
            } else if (childrenList.size() == 1) {
                //如果只有一个存量业务，那就直接进入该存量业务
                bizCode = childrenList.get(0).bizCode;
                viewModel.queryItemRecords(bizCode, "0");
            } else {
                //如果有多个存量业务，让用户先选择一个存量业务，再进行下一步
                ArrayList<String> bizNameList = new ArrayList<>();
                for (ChildrenBean bean : childrenList) {
                    bizNameList.add(bean.bizName);
                }
                //存量业务选择窗
                new android.app.AlertDialog.Builder(getActivity(), R.style.MyDialogStyle2).setSingleChoiceItems(bizNameList.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //查询该存量业务下的进度列表
                        bizCode = childrenList.get(which).bizCode;
                        viewModel.queryItemRecords(bizCode, "0");
                    }
                }).create().show();
            }
        }
    }

    private void onProgressListLoaded(List<ProgressListBean> data) {
        // A null or empty list leaves the previous rows and isKskm1 as they were.
        if (data != null && data.size() > 0) {
            // progressList is the same list the adapter got in onViewCreated. It is changed in
            // place, because assigning a new list would leave the adapter showing the old rows.
            progressList.clear();
            progressList.addAll(data);
            adapter.notifyDataSetChanged();

            isKskm1 = true;
            // Each item with studyStatus "1" sends its own queryItemActions, so several action
            // lists can arrive one after another in onItemActionListLoaded.
            for (int i = 0; i < data.size(); i++) {
                if ("1".equals(data.get(i).studyStatus)) {
                    viewModel.queryItemActions(bizCode, data.get(i).itemId);
                } else if (data.get(i).itemName.contains("科目一") && "2".equals(data.get(i).studyStatus)) {
                    isKskm1 = false;
                }
            }
        }
    }

    /**
     * The whole batch goes to the row whose itemId equals the first element's itemParentId. Only
     * the first such row is updated, and a batch with no matching row is dropped.
     */
    private void onItemActionListLoaded(List<ProgressListBean.ItemActionDtoListDTO> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < progressList.size(); i++) {
                if (progressList.get(i).itemId != null && progressList.get(i).itemId.equals(data.get(0).itemParentId)) {
                    progressList.get(i).itemActionVoList = data;
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private void launchOtherApp(String s) {
        // getLaunchIntentForPackage returns null when the package has no launch activity, and then
        // nothing starts.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(s);
        if (intent != null)
            startActivity(intent);
    }

    private void openHostActivity() {
        LRouter.build("/2h/main2", null).withBoolean("isJx", true).navigation(getActivity(), null);
    }

    private void openMarkScoreActivity() {
        startActivity(new Intent(getActivity(), MarkScoreActivity.class));
    }

    private void openChooseTestActivity() {
        startActivity(new Intent(getActivity(), ChooseTestActivity.class));
    }

    /**
     * Blocking network read, called from FaceImageSaveTask's background thread. The cast means
     * only HTTP(S) URLs work. Any exception is printed and null is returned, and a stream that
     * BitmapFactory cannot decode also gives null.
     */
    public Bitmap downloadBitmap(final String urlString) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            // getContentLength returns -1 when the length is unknown, which the buffer choice
            // below handles.
            int fileSize = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = fileSize > 0 ? new BufferedInputStream(is, fileSize) : new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Handles only request code 0, the code startQrScan(0) uses for the scan. A missing scan
     * result, an unrecognised prefix or a non-OK result shows the retry toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                //返回扫码结果
                HmsScan hmsScan = data.getParcelableExtra("SCAN_RESULT");
                if (hmsScan == null) {
                    ToastUtils.show("无法识别，请再次尝试扫描");
                    return;
                }
                String qrCodeContent = hmsScan.originalValue;
                if (qrCodeContent.startsWith("aobo:")) { //APP码
                    // substring(5) removes exactly the five-character prefix. The decoded code
                    // goes to scanApp only when it is non-empty, and its response arrives in
                    // onAppScanResult.
                    String appScanCode = qrCodeContent.substring(5);
                    appScanCode = BodyCodec.decode(appScanCode); //解码
                    if (appScanCode.length() > 0) {
                        viewModel.scanApp(appScanCode);
                    }
                } else if (qrCodeContent.startsWith("http")) {
                    // Applies the same portal token rule as onAppScanResult, with & or ? chosen by
                    // whether the URL already has a query.
                    if (viewModel.getToken() != null && qrCodeContent.startsWith("https://service.example:8551/portal/") && !qrCodeContent.contains("TOKEN")) {
                        if (qrCodeContent.contains("?"))
                            openDetailPage("详情", qrCodeContent + "&TOKEN=" + viewModel.getToken());
                        else
                            openDetailPage("详情", qrCodeContent + "?TOKEN=" + viewModel.getToken());
                    } else
                        openDetailPage("详情", qrCodeContent);
                } else {
                    ToastUtils.show("无法识别，请再次尝试扫描");
                }
            } else {
                ToastUtils.show("无法识别，请再次尝试扫描");
            }
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_jx, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel == null) return;
        viewModel.initUser();
        viewModel.findIdentityAuth();
        refreshViewModel();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 答题入口
        view.findViewById(R.id.iv_adv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(ChangeSchoolViewModel.IssueType.ISSUE_HELP_DJ_TEST);
                // The quiz URL carries the token, the userId and kskm taken from isKskm1. Without
                // a token the login route opens instead.
                if (viewModel.getToken() != null && viewModel.getToken().length() > 0) {
                    Map<String, String> data = new HashMap<>();
                    data.put("data", "https://service.example:8551/portal/../safetyEducation/#/testQuestions?token=" + viewModel.getToken() + "&userId=" + viewModel.getUserId() + "&kskm=" + (isKskm1 ? "1" : "4") + "&sycx=C1&sqyy=A");
                    Intent intent = new Intent(getActivity(), MyWebActivity.class);
                    intent.putExtra("data", (Serializable) data);
                    startActivity(intent);
                } else {
                    LRouter.build("/host/login", null).navigation(null, null);
                }
            }
        });
        // 选择地点
        view.findViewById(R.id.btn_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChooseExamActivity.class).putExtra("isSel", false));
            }
        });
        // 驾驶学校
        view.findViewById(R.id.btn_school).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChooseSchoolActivity.class).putExtra("isSel", false));
            }
        });
        // 考试预约
        view.findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseTestActivity();
            }
        });
        // 进入自主申领
        view.findViewById(R.id.btn_host).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestType 0 makes the head-photo result call activate, whose result reaches
                // onSafetyStudyResult.
                if (!isAuth) {
                    LRouter.build("/2h/auth", null).navigation(getActivity(), null);
                } else {
                    requestType = 0;
                    viewModel.loadHeadPhoto();
                }
            }
        });
        // 代学校申请
        view.findViewById(R.id.btn_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestType must be set before the query, because onServiceListResult may
                // continue to loadHeadPhoto, whose handler reads it.
                requestType = 1;
                viewModel.checkTaggedPages("处理中", 1);
            }
        });
        // 驾驶学校转入申请
        view.findViewById(R.id.btn_into).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = 3;
                viewModel.checkTaggedPages("处理中", 3);
            }
        });
        // 学车签到
        view.findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAuth) {
                    LRouter.build("/2h/auth", null).navigation(getActivity(), null);
                } else {
                    // The result reaches onDriverSchoolChecked, which sets requestType 4.
                    viewModel.registerStudent();
                }
            }
        });
        // 扫码
        view.findViewById(R.id.btn_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel.getToken() != null && viewModel.getToken().length() > 0) {
                    // Both paths end in the camera request. If the permission is already granted,
                    // the launcher reports a grant at once, and its callback starts
                    // startQrScan(0).
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        new android.app.AlertDialog.Builder(getActivity()).setTitle("请允许App使用相机权限").setMessage("用于扫码识别二维码").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cameraPermissionsLauncher.launch(Manifest.permission.CAMERA);
                            }
                        }).create().show();
                        return;
                    }
                    cameraPermissionsLauncher.launch(Manifest.permission.CAMERA);
                } else {
                    LRouter.build("/host/login", null).navigation(null, null);
                }
            }
        });

        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter holds progressList itself, so in-place updates followed by
        // notifyDataSetChanged refresh the rows.
        recyclerView.setAdapter(adapter = new MainPositionInfoNewListAdapter(getActivity(), progressList));
        adapter.setTagClickListener(new PositionTagListAdapter.TagClickListener() {
            @Override
            public void onTagClick(String messageText, String subActionList) {
                viewModel.clickItemButton(messageText, subActionList);
            }
        });
        adapter.setPositionClickListener(new MainPositionInfoNewListAdapter.PositionClickListener() {

        });

        // ViewModelProvider(this) scopes the view model to the fragment, not the view. A recreated
        // view gets the same instance, and the observers below register again.
        viewModel = new ViewModelProvider(this).get(ChangeSchoolViewModel.class);
        viewModel.getStudentRegistrationResult().observe(getViewLifecycleOwner(), resp -> onDriverSchoolChecked(resp));
        viewModel.getActivateResult().observe(getViewLifecycleOwner(), resp -> onSafetyStudyResult(resp));
        viewModel.getHasTaggedPages().observe(getViewLifecycleOwner(), found -> onServiceListResult(found));

        viewModel.getMessageText().observe(getViewLifecycleOwner(), text -> openWebPage(text));
        viewModel.getChildrenList().observe(getViewLifecycleOwner(), resp -> onChildrenLoaded(resp));
        viewModel.getProgressList().observe(getViewLifecycleOwner(), data -> onProgressListLoaded(data));
        viewModel.getItemActionList().observe(getViewLifecycleOwner(), data -> onItemActionListLoaded(data));
        viewModel.getHeadPhotoResult().observe(getViewLifecycleOwner(), resp -> onHeadPhotoLoaded(resp));
        viewModel.getActionDetailResult().observe(getViewLifecycleOwner(), resp -> onActionDetailLoaded(resp));
        viewModel.getUserAuthResult().observe(getViewLifecycleOwner(), resp -> onAuthResultLoaded(resp));
        viewModel.getAppScanResult().observe(getViewLifecycleOwner(), resp -> onAppScanResult(resp));
    }

    /**
     * Title and URL travel to MyWebActivity as a HashMap serialized under the "data" extra.
     */
    public void openDetailPage(String title, String url) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("data", url);
        Intent intent = new Intent(getActivity(), MyWebActivity.class);
        intent.putExtra("data", (Serializable) data);
        startActivity(intent);
    }

    /**
     * Safe to call before the view model exists, since it then does nothing. The result arrives in
     * onChildrenLoaded.
     */
    public void refreshViewModel() {
        if (viewModel != null)
            viewModel.loadChildrenSelectItems();
    }
}
