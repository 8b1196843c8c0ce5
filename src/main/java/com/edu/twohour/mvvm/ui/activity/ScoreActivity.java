/*
 * Shows an exam result and, when the showAd extra is set, a promotion chosen by the score.
 * initView registers observers and calls loadAnswer; a loaded answer fills the score and time
 * views and, with showAd, requests the ad config for that score. The config shows a dialog, a link
 * or an image, then sets submitType to 1 and reloads the student, whose data is reported through
 * importAd. Tapping the image ad opens the app market and reports again with submitType 2. A
 * banner is loaded into adFrame in onCreate and cleared in onDestroy.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import res.LayoutIds;
import res.ViewIds;

import com.bumptech.glide.Glide;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.model.entity.Answer;
import com.edu.twohour.model.entity.ResultAdConfigBean;
import com.edu.twohour.mvvm.viewmodel.ScoreViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import ads.BannerAdManager;
import app.verify.AppMarketLauncher;

import java.util.Locale;

import utils.ToastUtils;

public class ScoreActivity extends AppCompatActivity {
    private ScoreViewModel viewModel;
    /**
     * Holds the image ad; it is shown only for 'img' content and hidden by a back press or a tap
     * on the image.
     */
    private View adContainerView;
    private ImageView adImageView;
    private FrameLayout adFrame;
    private boolean showAd = false;
    /**
     * Filled by onUserInfoLoaded and sent with each importAd call; still null if the image is
     * tapped before student info arrives.
     */
    private String phone, driverType, city;
    /**
     * The answer mark truncated to int, 0 until the answer loads; passed to loadAdConfig and
     * importAd.
     */
    private int score = 0;
    /**
     * Sent as the importAd type: set to 1 when an ad config arrives and to 2 when the image ad is
     * tapped.
     */
    private int submitType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mfrs_activity_score);
        // 绑定模型
        viewModel = new ViewModelProvider(this).get(ScoreViewModel.class);
        // 初始化布局
        initView();
        showAd = getIntent().getBooleanExtra("showAd", false);
        adFrame = findViewById(ViewIds.adFrame);
        BannerAdManager.getInstance().loadBanner(this, adFrame);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BannerAdManager.getInstance().clearAd(adFrame);
    }

    //返回
    private void onBackClicked(View v) {
        onBackPressed();
    }

    //关闭页面
    private void onCloseClick(View v) {
        finish();
    }

    //点击广告图片跳转应用市场
    private void onSubmitClick(View v) {
        // 跳转至应用市场，设置后续提交类型
        AppMarketLauncher.openAppMarket(this, "com.edu.dzxc");
        submitType = 2;
        viewModel.importAd(driverType, phone, submitType, score, city);
        adContainerView.setVisibility(View.GONE);
    }

    private void onUserInfoLoaded(Resp<UserInfo> resp) {
        if (resp == null) {
            return;
        }

        if (!resp.success) {
            ToastUtils.show(resp.message);
            return;
        }
        phone = resp.data.linkPhone;
        // Strips every character outside '(', ')', the ASCII range A to z and the digits, so
        // '小型汽车(C1)' becomes '(C1)'.
        driverType = resp.data.driverTypeDesc.replaceAll("[^(A-z0-9)]", "");
        city = resp.data.city;
        // Reporting is skipped when there is no phone number.
        if (phone != null) {
            viewModel.importAd(driverType, phone, submitType, score, city);
        }
    }

    private void onAdConfigLoaded(Resp<ResultAdConfigBean> resp) {
        if (resp.success && 1 == resp.data.isShow) {
            //展示广告配置类型
            switch (resp.data.contentType) {
                // 'txt' has no break and falls through, so text and html content both go to the
                // same dialog. Unknown types show nothing but still reload the student below.
                case "txt":
                    // 展示文字广告
                case "html":
                    // 展示网页广告
                    showTextDialog(resp.data.content);
                    break;
                case "url":
                    // 展示外链地址
                    handleUrlAd(resp.data.content);
                    break;
                case "img":
                    // 展示图片广告
                    String contentImg = resp.data.content;
                    adContainerView.setVisibility(View.VISIBLE);
                    Glide.with(this).load(contentImg).into(adImageView);
                    break;

            }
            // 重新加载学员信息
            submitType = 1;
            // Reloading the student triggers onUserInfoLoaded, which reports the shown ad with
            // type 1.
            viewModel.loadStudent();
        }
    }

    private void onScoreLoaded(TextView textView, TextView time, TextView view, Resp<Answer> resp) {
        if (!resp.success) {
            view.setText(resp.message);
            // With length 1, only the first '0' of '0/0' is enlarged and bolded.
            showScoreSpan(textView, 1, "0/0");
            showExamTime(time, "-", "-");
            return;
        }
        Answer data = resp.data;
        if (data != null) {
            score = (int) data.mark;
            String span = String.format(Locale.CHINA, "%d分\n满分%d", score, data.getFullScore());
            // Example: a mark of 85.5 gives a score of 85 and, with a full score of 100, the text
            // '85分\n满分100'; length 2 styles just '85'.
            showScoreSpan(textView, (score + "").length(), span);
            showExamTime(time, data.getDuration(), data.getDate());
            if (showAd) {
                // 加载广告配置信息
                viewModel.loadAdConfig(score);
            }
        }
    }


    private void openDownloadPage(DialogInterface dialog, int which) {
        String packageName = "com.edu.dzxc";
        AppMarketLauncher.openAppMarket(this, packageName);
    }

    private void openUrlLink(String[] parts, DialogInterface dialog, int which) {
        // parts[1] is the text after the first '|', passed in from handleUrlAd.
        Uri uri = Uri.parse(parts[1]);
        // 创建隐式意图，使用 Intent.ACTION_VIEW 打开 URI
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 启动浏览器
        startActivity(intent);
    }

    //设置时间显示样式
    private void showExamTime(TextView textView, String duration, String date) {
        textView.setText(String.format(Locale.CHINA, "考试用时：%s\n考试时间：%s", duration, date));
    }

    private void showScoreSpan(TextView textView, int length, String span) {
        // Size, colour and bold all cover characters 0 to length, which are the score digits.
        SpannableString spannableString = new SpannableString(span);
        //相对字体大小
        spannableString.setSpan(new RelativeSizeSpan(1.8f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //字体颜色
        spannableString.setSpan(new ForegroundColorSpan(0xFF000000), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //字体加粗
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * The dialog can't be cancelled by tapping outside it; the 去下载 button opens the market for the
     * same package as onSubmitClick.
     */
    private void showTextDialog(String content) {
        //创建一个AlertDialog构造器
        new MaterialAlertDialogBuilder(this)
                //标题
                .setTitle("温馨提示")
                //内容
                .setMessage(content)
                //是否可以点击遮罩取消
                .setCancelable(false)
                .setPositiveButton("去下载", this::openDownloadPage)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create().show();

    }

    //内容含“|”时先弹框确认再打开链接，否则直接打开
    private void handleUrlAd(String content) {
        // Example: '文字|link' splits into a message and a link shown in a confirm dialog, while
        // content without '|' opens directly. Trailing empty parts are dropped, so 'text|' has
        // length 1 and the whole string is parsed as a URI.
        String[] parts = content.split("\\|");
        if (parts.length > 1) {
            new MaterialAlertDialogBuilder(this).setTitle("温馨提示").setMessage(parts[0]).setCancelable(false).setPositiveButton("确定", (dialog, which) -> {
                openUrlLink(parts, dialog, which);
            }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create().show();
        } else {
            Uri uri = Uri.parse(content);
            // 创建隐式意图，使用 Intent.ACTION_VIEW 打开 URI
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // 启动浏览器
            startActivity(intent);
        }

    }

    private void initView() {
        TextView textMsg = findViewById(ViewIds.text_msg);
        TextView textScore = findViewById(ViewIds.text_score);
        TextView textTime = findViewById(ViewIds.text_time);
        Button snackButton = findViewById(ViewIds.btn_close_snack);
        adContainerView = findViewById(ViewIds.container_notice);
        // The back button goes through onBackPressed and closes an open image ad first, while the
        // close button finishes at once.
        adImageView = findViewById(ViewIds.ad_content);

        //左上角返回
        findViewById(ViewIds.btn_back).setOnClickListener(this::onBackClicked);
        //关闭按钮
        snackButton.setOnClickListener(this::onCloseClick);
        //点击广告图片
        adImageView.setOnClickListener(this::onSubmitClick);
        //观察学员信息、广告配置和答题结果
        viewModel.getStudentInfo().observe(this, this::onUserInfoLoaded);
        viewModel.getAdConfig().observe(this, this::onAdConfigLoaded);
        viewModel.getAnswer().observe(this, answerResp -> {
            onScoreLoaded(textScore, textTime, textMsg, answerResp);
        });
        viewModel.getImportResult().observe(this, importResult -> {
            // 此处不弹提示
        });
        // Loading the answer starts the chain: answer, then ad config, then student info and the
        // import report.
        viewModel.loadAnswer();
    }

    @Override
    public void onBackPressed() {
        // A back press first hides a visible image ad; only the next press leaves the screen.
        if (adContainerView.getVisibility() == View.VISIBLE) {
            adContainerView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
