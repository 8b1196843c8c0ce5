/*
 * Runs the home screen. onCreate binds the views, observes the view model's user-info and
 * head-photo data, and loads the head photo once, while onResume reloads user info each time the
 * screen returns. A successful user-info result fills in the name, masked phone, city and avatar
 * and makes the phone view visible. That visibility is the shared flag the edit, learn and exam
 * buttons read to choose between opening a screen and reloading. A head-photo result with an http
 * URL starts a FaceSyncTask thread, which calls back into downloadBitmap and bitmapToBase64.
 * Outside jxMode, leaving needs two back presses within two seconds.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import res.DrawableIds;
import res.LayoutIds;
import res.MenuRes;
import res.StyleRes;
import res.ViewIds;

import logging.LogUtils;

import com.bumptech.glide.Glide;
import com.edu.common.app.utils.SpanUtils;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.model.entity.HeadPhotoBean;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import ads.AdSdkHolder;
import utils.ToastUtils;

/**
 * 主界面页
 */
public class MainNewActivity extends AppCompatActivity {
    /**
     * Built on the first showNoticeDialog call and reused afterwards, so the layout and styled
     * text are inflated only once per activity instance.
     */
    private AlertDialog noticeDialog;
    private TextView nameView, phoneView, cityView;
    private ImageView avatarView;//头像控件
    private MainViewModel viewModel;//模型
    /**
     * Read by onPrepareOptionsMenu; change them through setMenuVisibility so the menu is
     * invalidated and redrawn.
     */
    private boolean settingMenuVisible, extraMenuVisible;//菜单项是否显示
    /**
     * Holds the ID number from the last successful user-info load and is passed as the idNum extra
     * to ChangeUserInfoActivity; it is null before any successful load.
     */
    private String idNumber;
    /**
     * Set from the isJx extra in onCreate before initView reads it. When true, the toolbar shows a
     * back arrow, the edit button is hidden and one back press leaves the screen.
     */
    private boolean jxMode = false;//是否驾校模式
    /**
     * Starts at 0, so the first back press is far more than 2000 ms later and only shows the exit
     * hint.
     */
    private long lastBackPressTime = 0;//用于记录按下返回按钮的时间戳


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mfrs_activity_main2);
        //绑定模型
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        jxMode = getIntent().getBooleanExtra("isJx", false);
        // Views are bound before observeViewModel registers its observers, because each observer
        // writes straight into these view fields.
        initView();
        observeViewModel();
        SharedPreferences sharedPreferences = getSharedPreferences("APP_CONFIG", Context.MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
        if (isFirst) {
            showNoticeDialog();
        }
        // Shows the settings item and hides the version item; this only stores the flags and
        // requests a redraw, so it works before the menu exists.
        setMenuVisibility(true, false);
        AdSdkHolder.init(getApplicationContext());
        AdSdkHolder.ensureSdkReady(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.mfrs_menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both ids must exist in the inflated menu, since the result of findItem is used directly.
        menu.findItem(ViewIds.setting).setVisible(settingMenuVisible);
        menu.findItem(ViewIds.version).setVisible(extraMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //跳转设置页
        if (item.getItemId() == ViewIds.setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            return true;
        }
        //驾校模式点击返回图标
        if (item.getItemId() == android.R.id.home) {
            // The navigation icon set in jxMode reports this id, and in jxMode onBackPressed skips
            // the double-press check.
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel == null) {
            return;
        }
        // Reloads on every resume, so edits made in the user-info screens appear on return; the
        // head photo is requested only once, in observeViewModel.
        viewModel.loadUserInfo();
    }

    //绑定UI和模型
    private void observeViewModel() {
        //监听用户信息
        viewModel.getUserInfo().observe(this, this::onUserInfoLoaded);

        //监听头像
        viewModel.getHeadPhoto().observe(this, this::loadFaceImage);
        viewModel.loadHeadPhoto();
    }

    //打开用户信息页
    private void openUserInfo(Resp<UserInfo> data, View view) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // UserInfo must be Parcelable for this cast, or it throws ClassCastException.
        intent.putExtra("user", (Parcelable) data.data);
        startActivity(intent);
    }

    //用户信息给控件赋值
    private void onUserInfoLoaded(Resp<UserInfo> data) {
        if (data == null) {
            return;
        }

        // On failure the phone view is hidden, and the edit, learn and exam buttons treat a hidden
        // phone view as an incomplete profile.
        if (!data.success) {
            nameView.setText("请先完善个人信息");
            phoneView.setVisibility(View.GONE);
            cityView.setVisibility(View.GONE);
            ToastUtils.show(data.message);
            return;
        }
        idNumber = data.data.idNumber;
        nameView.setText(data.data.userRealName);
        cityView.setVisibility(View.VISIBLE);
        cityView.setText("报名地：" + data.data.city);
        //更改用户信息号码样式
        if (data.data.linkPhone != null && data.data.linkPhone.length() > 7) {
            // Masks every digit between the first three and the last four characters, so
            // '13812345678' becomes '138****5678'. The length check above 7 keeps the middle range
            // non-empty and the indexes valid.
            phoneView.setText(
                    data.data.linkPhone.substring(0, 3)
                            //中间数字用*替换
                            + data.data.linkPhone.substring(3, data.data.linkPhone.length() - 4).replaceAll("[0-9]", "*")
                            + data.data.linkPhone.substring(data.data.linkPhone.length() - 4)
            );
        } else {
            // A null number, or one of at most 7 characters, is shown unmasked.
            phoneView.setText(data.data.linkPhone);
        }
        phoneView.setVisibility(View.VISIBLE);

        String picUrl = data.data.headPhotoPath;
        Glide.with(this).load(picUrl).placeholder(DrawableIds.mfrs_avatar).circleCrop().into(avatarView);

        //设置编辑点击事件
        ((View) avatarView.getParent()).setOnClickListener(v -> {
            // The listener is replaced on each load, so it opens the user page with the most
            // recent result.
            openUserInfo(data, v);
        });
    }

    private void loadFaceImage(Resp<HeadPhotoBean> data) {
        // Only a successful result whose URL starts with 'http' (which covers https) starts a
        // task, and each such emission starts a new thread.
        if (data.success && data.data != null && data.data.headUrl != null && data.data.headUrl.startsWith("http")) {
            //加载人脸base64
            new Thread(new FaceSyncTask(this, data)).start();
        }
    }

    //隐藏提示框的方法
    private void dismissNotice(View view) {
        noticeDialog.dismiss();
    }

    //提示框
    private void showNoticeDialog() {
        //未创建时先创建
        if (noticeDialog == null) {
            //创建对话框
            View layout = View.inflate(this, LayoutIds.mfrs_dialog_notice, null);
            TextView content = layout.findViewById(ViewIds.tv_content);
            content.setText(new SpanUtils().append("1、“驾考”严格规范，切勿投机取巧。所谓")
                    .append("“免考”，“考试包过”").setForegroundColor(0xFF2158FF).append("等信息都是诈骗，切勿相信。 \n\n2、浙江省机动车驾驶人理论")
                    .append("考试题库全省统一，小车科目一理论考试题库1557道题，").setForegroundColor(0xFF2158FF).append("不存在各地市考题。 ").append("\n\n3、驾驶证申领程序规范，不可能免考获得，通过非正常途径取得驾照都是违法行为，驾照也要被吊销。\n").create());

            //创建对话框
            noticeDialog = new AlertDialog.Builder(this, StyleRes.NoticeDialog).setView(layout).create();
            //设置对话框消失事件
            layout.setOnClickListener(this::dismissNotice);

        }
        //显示对话框
        if (!isFinishing()) {
            noticeDialog.show();
        }
    }

    //设置菜单是否显示
    private void setMenuVisibility(boolean settingVisible, boolean extraVisible) {
        // The invalidateOptionsMenu call below makes the system run onPrepareOptionsMenu again,
        // which applies these two flags.
        settingMenuVisible = settingVisible;
        extraMenuVisible = extraVisible;
        //调用重新绘制菜单的方法
        invalidateOptionsMenu();
    }

    //初始化首页控件
    private void initView() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        //驾校模式显示返回图标
        if (jxMode) {
            toolbar.setNavigationIcon(DrawableIds.mfrs_back);
            //驾校模式隐藏编辑按钮
            findViewById(ViewIds.btn_edit_user_info).setVisibility(View.GONE);
        } else {
            findViewById(ViewIds.btn_edit_user_info).setVisibility(View.VISIBLE);
        }
        //设置工具栏
        setSupportActionBar(toolbar);
        //隐藏标题
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //默认隐藏城市控件
        findViewById(ViewIds.tv_city).setVisibility(View.GONE);
        //绑定控件
        avatarView = findViewById(ViewIds.iv_avatar);
        nameView = findViewById(ViewIds.tv_name);
        phoneView = findViewById(ViewIds.tv_phone);
        cityView = findViewById(ViewIds.tv_city);
        //编辑个人信息
        findViewById(ViewIds.btn_edit_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen only while the phone view is hidden, meaning no load has
                // succeeded yet or the last one failed. Otherwise the profile counts as complete
                // and only a toast is shown.
                if (phoneView.getVisibility() != View.VISIBLE) {
                    startActivity(new Intent(MainNewActivity.this, ChangeUserInfoActivity.class).putExtra("idNum", idNumber));
                } else {
                    Toast.makeText(MainNewActivity.this, "已完善个人信息,请进行警示教育学习", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //学习入口
        findViewById(ViewIds.btn_learn).setOnClickListener(new View.OnClickListener() {
            //手机号已显示时进入，否则重新加载用户信息
            @Override
            public void onClick(View v) {
                if (phoneView.getVisibility() == View.VISIBLE) {
                    startActivity(new Intent(MainNewActivity.this, VideoListActivity.class));
                } else {
                    viewModel.loadUserInfo();
                }
            }
        });

        //考试入口，手机号已显示时进入，否则重新加载用户信息
        findViewById(ViewIds.btn_exam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneView.getVisibility() == View.VISIBLE) {
                    startActivity(new Intent(MainNewActivity.this, ExamMainActivity.class));
                } else {
                    viewModel.loadUserInfo();
                }
            }
        });

        //打开视频记录页
        findViewById(ViewIds.btn_video_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainNewActivity.this, VideoRecordActivity.class));
            }
        });
        findViewById(ViewIds.btn_change_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainNewActivity.this, ChangeUserCityActivity.class));
            }
        });
        findViewById(ViewIds.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainNewActivity.this, FeedbackActivity.class));
            }
        });

    }

    /**
     * Downloads on the caller's thread, which is why it is called from FaceSyncTask's worker
     * thread: Android rejects network access on the main thread. Returns null on any exception,
     * including a non-HTTP URL failing the cast, or when the stream cannot be decoded.
     */
    public Bitmap downloadBitmap(String strURL) {
        Bitmap bitmap = null;
        try {
            URL myURL = new URL(strURL);
            // 获得连接
            URLConnection conn = myURL.openConnection();
            int total = ((HttpURLConnection) conn).getContentLength();
            // 连接
            conn.connect();
            // 获得数据流
            InputStream is = conn.getInputStream();

            // A known content length sizes the buffer, so a 40000-byte image gets a 40000-byte
            // buffer; an unknown length of -1 falls back to the default size.
            BufferedInputStream bis = total > 0 ? new BufferedInputStream(is, total) : new BufferedInputStream(is);
            //解析得到图片
            bitmap = BitmapFactory.decodeStream(bis);
            //关闭数据流
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    @SuppressLint("NewApi")
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Tries JPEG quality 60, 50, 40, 30 and 20, stopping at the first result of at
                // most 100 KB. Example: 180 KB at 60 and then 90 KB at 50 stops with the
                // quality-50 bytes. If even 20 stays above 100 KB, that last result is still used.
                int quality = 60;
                //压缩到指定大小
                while (quality > 10 && (baos.size() == 0 || baos.size() / 1024f > 100)) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    quality -= 10;
                }
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // compressed bytes.
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP keeps the whole Base64 text on one line, with no line breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Outside jxMode, two presses within 2000 ms are needed to leave. Example: a press at
        // 10000 ms shows the hint; a press at 11500 (gap 1500) exits, but one at 13000 (gap 3000)
        // shows the hint again and becomes the new reference time.
        if (!jxMode) {
            long currentTime = System.currentTimeMillis();
            LogUtils.debug("%d:%d",lastBackPressTime,currentTime);
            if (currentTime - lastBackPressTime < 2000) {
                super.onBackPressed();
            } else {
                lastBackPressTime = currentTime;
                Toast.makeText(this, "请再次按返回键退出", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onBackPressed();
        }
    }

}
