/*
 * Shows a full-screen black popup that loads a photo file on an RxJava io thread and posts the
 * bitmap back to the handler's thread for display. The user can rotate the photo in 90-degree
 * steps. Submit compresses it to JPEG at quality 60 and hands the bytes to the listener, then
 * dismisses. The `bitmap` field is written by the loading thread and read by the click handlers,
 * and rotating or submitting before it is set leaves the image untouched.
 */
package com.brilaza.twohour.mvvm.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import logging.LogUtils;

import com.edu.common.app.utils.Compressor;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import v2.LayoutIds;
import v2.ViewIds;

public class PhotoPopupWindow extends PopupWindow {

    private Context context;
    private File file;
    private ImageView imageView;
    private FrameLayout leftRotateButton, rightRotateButton;
    private TextView submitButton;
    private Bitmap bitmap;
    /**
     * The no-argument `Handler` binds to the looper of the constructing thread, so the popup must
     * be built on a looper thread such as the main thread.
     */
    private Handler handler = new Handler();
    private OnSubmitListener submitListener;

    public PhotoPopupWindow(Context context, File file) {
        super();
        this.context = context;
        this.file = file;
        View view = LayoutInflater.from(context).inflate(LayoutIds.popup_photo, null);
        // `-1` is `MATCH_PARENT`, so the popup covers the whole window in both directions.
        setWidth(-1);
        setHeight(-1);
        setClippingEnabled(false);
        setOutsideTouchable(false);
        setFocusable(true);
        setContentView(view);
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        getContentView().setBackground(colorDrawable);
        imageView = view.findViewById(ViewIds.iv_photo);
        leftRotateButton = view.findViewById(ViewIds.fl_rotate_left);
        rightRotateButton = view.findViewById(ViewIds.fl_rotate_right);
        submitButton = view.findViewById(ViewIds.tv_submit);
        Schedulers.io().scheduleDirect(() -> {
            loadBitmap(file);
        });
        leftRotateButton.setOnClickListener(v -> {
            rotateLeft(v);
        });
        rightRotateButton.setOnClickListener(v -> {
            rotateRight(v);
        });
        submitButton.setOnClickListener(v -> {
            submit(v);
        });
    }

    private byte[] compressToJpeg(Bitmap source) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        // The source bitmap is recycled right after compression, so callers must not draw it
        // afterwards.
        source.recycle();
        // The size is logged in kilobytes, for example 51200 bytes are logged as 50.0.
        LogUtils.print("compressed size->%f KB", (float) stream.size() / 1024);
        return stream.toByteArray();
    }

    private void showBitmap() {
        imageView.setImageBitmap(bitmap);
    }

    private void loadBitmap(File file) {
        Compressor compressor = new Compressor(file, false);
        bitmap = compressor.getBitmap();
        // Views may only be touched on their own thread, so the display step is posted back
        // instead of run on the io thread.
        handler.post(this::showBitmap);
    }

    private void rotateLeft(View v) {
        LogUtils.print("rotate");
        rotate(-90);
    }

    private void rotateRight(View v) {
        LogUtils.print("rotate");
        rotate(90);
    }

    private void submit(View v) {
        if (null != bitmap && null != submitListener) {
            submitListener.onSubmit(compressToJpeg(bitmap));
        }
        dismiss();
    }

    private void rotate(float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        if (null != bitmap) {
            // A 90-degree rotation swaps the dimensions, for example 800x600 becomes 600x800; the
            // old bitmap is recycled only after the view shows the new one.
            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(bmp);
            bitmap.recycle();
            bitmap = bmp;
        }
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }

    public void show() {
        LogUtils.print("show");
        // The context passed to the constructor must be an `Activity`; any other `Context` makes
        // this cast throw.
        Activity activity = (Activity) context;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, -1, -1);
    }

    public interface OnSubmitListener{
        void onSubmit(byte[] bytes);
    }
}
