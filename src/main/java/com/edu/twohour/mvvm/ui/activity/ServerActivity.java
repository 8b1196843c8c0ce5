/*
 * Shows a feedback-contact screen with an underlined account label whose parent row, when tapped,
 * asks for confirmation. On OK it copies a fixed text to the clipboard and launches the WeChat
 * launcher activity by explicit component. The dialog's OK button reaches copyAndOpenWeChat
 * through the static confirmWeChatRedirect helper, and the toolbar's navigation button closes the
 * screen.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ServerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_server);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
        TextView wechatTv = findViewById(ViewIds.tv_wechat);
        wechatTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        wechatTv.getPaint().setAntiAlias(true);
        // The click target is the label's parent row rather than the label itself, so a tap
        // anywhere on the row opens the dialog; the cast expects that parent to be a View.
        View item = (View) wechatTv.getParent();
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel has a null listener, so it only dismisses the dialog; only OK leads on to
                // the copy and launch.
                new MaterialAlertDialogBuilder(ServerActivity.this)
                        .setTitle(StringIds.dialog_title)
                        .setMessage("将为您复制微信公众号并跳转到微信，请在微信中添加该公众号进行反馈。是否继续？")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, this::onConfirmRedirect)
                        .show();
            }

            private void onConfirmRedirect(DialogInterface dialog, int which) {
                confirmWeChatRedirect(ServerActivity.this);
            }
        });
    }

    static void confirmWeChatRedirect(ServerActivity act) {
        act.copyAndOpenWeChat();
    }

    private void copyAndOpenWeChat() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is written before the launch attempt, so the text stays copied even when
        // the launch fails and the toast is shown instead.
        ClipData clip = ClipData.newPlainText("text", "example-service");
        clipboard.setPrimaryClip(clip);
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // An explicit package and class name target one specific activity; if that app is
            // absent, startActivity throws ActivityNotFoundException, which the catch below turns
            // into a long toast.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }
    }

    private void onNavigateBack(View view) {
        finish();
    }
}
