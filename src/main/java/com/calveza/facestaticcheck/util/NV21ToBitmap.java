/*
 * Converts an NV21 camera frame into a rotated, mirrored ARGB bitmap and crops it around the face
 * box reported by a DetectionResult, widening that box by a margin. Each instance creates one
 * RenderScript context and one YUV-to-RGB intrinsic and reuses them on every call. Input and
 * output allocations are built anew for each frame.
 */
package com.calveza.facestaticcheck.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.calveza.facestaticcheck.core.DetectionResult;

public class NV21ToBitmap {

    private RenderScript rs;
    private ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;

    public NV21ToBitmap(Context context) {
        rs = RenderScript.create(context);
        yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
    }


    public Bitmap getNv21ToBitmap(byte[] data, DetectionResult detectionResult) {

        int width = detectionResult.getWidth();
        int height = detectionResult.getHeight();
        // The input is a flat one-dimensional byte buffer as long as the raw frame. The intrinsic
        // reads it as YUV and writes width-by-height RGBA pixels into out.
        Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs))
                .setX(data.length);
        Allocation in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

        Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs))
                .setX(width)
                .setY(height);
        Allocation out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
        in.copyFrom(data);
        yuvToRgbIntrinsic.setInput(in);
        yuvToRgbIntrinsic.forEach(out);
        Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.copyTo(bmpout);
        // Rotating by -90 and then mirroring horizontally produces a bitmap whose width and height
        // are swapped relative to the frame when they differ.
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        matrix.postScale(-1, 1);
        bmpout = Bitmap.createBitmap(bmpout, 0, 0, width, height, matrix, false);


        int left = detectionResult.getLeft();
        int right = detectionResult.getRight();
        int top = detectionResult.getTop();
        int bottom = detectionResult.getBottom();
        // Starts the margin as the smaller of left and top, then shrinks it to the gaps between
        // the box and the far edges.
        int padding;
        if (left > top) {
            padding = top;
        } else {
            padding = left;
        }
        // If the box fits the frame's width and height, the far gaps are measured against them.
        // Otherwise right is measured against height and bottom against width, matching the
        // swapped dimensions. Example: width 640, height 480, box 100,50,300,250 gives padding 50,
        // since both gaps (340 and 230) are larger.
        if (right <= detectionResult.getWidth() && bottom <= detectionResult.getHeight()) {
            if (padding > width - right) {
                padding = width - right;
            }
            if (padding > height - bottom) {
                padding = height - bottom;
            }
        } else {
            if (padding > height - right) {
                padding = height - right;
            }
            if (padding > width - bottom) {
                padding = width - bottom;
            }
        }
        // A zero or negative margin falls back to 100 pixels. Each side below moves outward only
        // if it stays in range, and otherwise keeps its value.
        if (padding <= 0) padding = 100;

        if (left - padding >= 0) left = left -= padding;

        if (top - padding >= 0) top = top - padding;


        if (right > detectionResult.getWidth()) {
            if (right + padding <= detectionResult.getHeight()) {
                right = right += padding;
            }
        } else {
            if (right + padding <= detectionResult.getWidth()) {
                right = right += padding;
            }
        }


        if (bottom > detectionResult.getHeight()) {
            if (bottom + padding <= detectionResult.getWidth()) {
                bottom = bottom += padding;
            }
        } else {
            if (bottom + padding <= detectionResult.getHeight()) {
                bottom = bottom += padding;
            }

        }
        // These reduce to right - left and bottom - top. In the example the sides become
        // 50,0,350,300, so the crop is 300 by 300 at (50,0).
        int faceWidth = width - (width - right + left);
        int faceHeight = height - (height - bottom + top);

        Bitmap croppedBitmap = Bitmap.createBitmap(bmpout, left, top, faceWidth, faceHeight);
        return croppedBitmap;
    }

}
