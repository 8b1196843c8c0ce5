/*
 * Lets the user draw a signature and returns it to the calling screen as a Base64 string of a
 * low-quality JPEG in the result extra "data". The pad's listener enables the submit and clear
 * buttons once a stroke exists and disables them when the pad is cleared. Submit still rechecks
 * for an empty pad before encoding. A successful submit sets RESULT_OK and finishes the activity.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brilaza.systemjx.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.github.gcacace.signaturepad.views.SignaturePad;

import app.config.StatusBarUtil;
import utils.ToastUtils;

public class SignatureActivity extends AppCompatActivity {

  private SignaturePad signaturePad;
  private View submitButton;
  private View clearButton;

  /**
   * Compresses at JPEG quality 30 into memory and encodes the bytes with NO_WRAP, so the string
   * has no line breaks. A null bitmap or an IOException yields null.
   */
  @SuppressLint("NewApi")
  public static String bitmapToBase64(Bitmap bitmap) {

    String result = null;
    ByteArrayOutputStream baos = null;
    try {
      if (bitmap != null) {
        baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

        // Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray still
        // returns the compressed bytes afterwards.
        baos.flush();
        baos.close();

        byte[] bitmapBytes = baos.toByteArray();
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
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signature);
    StatusBarUtil.setLightStatusBar(this);
    StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, 0);
    // 内容延伸到状态栏下，状态栏使用深色图标
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    signaturePad = findViewById(R.id.signature);
    submitButton = findViewById(R.id.btn_submit);
    clearButton = findViewById(R.id.btn_clear);
    // Keeps both buttons' enabled state in step with whether the pad holds any strokes.
    signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
      @Override
      public void onSigned() {
        clearButton.setEnabled(true);
        submitButton.setEnabled(true);
      }

      @Override
      public void onClear() {
        clearButton.setEnabled(false);
        submitButton.setEnabled(false);
      }

      @Override
      public void onStartSigning() {
      }
    });
    findViewById(R.id.btn_submit)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Guards against submitting a blank pad even if the submit button was left enabled.
            if (signaturePad.isEmpty()) {
              ToastUtils.show("签名不能为空");
            } else {
              Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
              String signatureData = bitmapToBase64(signatureBitmap);
              // The caller reads the encoded signature from "data". It is null if encoding failed.
              setResult(RESULT_OK,
                  new Intent().putExtra("data", signatureData));
              finish();
            }
          }
        });
    findViewById(R.id.btn_clear)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Clearing the pad makes the library report onClear to the listener above, which
            // disables both buttons.
            signaturePad.clear();
          }
        });
  }
}
