package com.calveza.facestaticcheck.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.FaceDetector;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.norlanex.engine.AntiSpoofingEngine;
import com.norlanex.engine.Component;
import com.norlanex.engine.FaceBox;

import java.io.ByteArrayOutputStream;

/**
 * Face detection plus the silent-liveness model of the native "engine" library
 * (AntiSpoofingEngine). The face is found with Android's own FaceDetector, which finds upright
 * faces only, in the frame turned upright by its EXIF orientation; the box is given in that upright
 * frame. The liveness score comes from the model. Where the library did not load
 * (Component.libraryFound), no native call is made and every frame reports no face.
 */
public class EngineWrapper {
    private final AntiSpoofingEngine engine;
    private boolean ready;

    public EngineWrapper(AssetManager assetManager) {
        engine = new AntiSpoofingEngine(assetManager);
    }

    public boolean init() {
        if (Component.Companion.getLibraryFound()) {
            try {
                ready = engine.init();
            } catch (Exception e) {
                ready = false;
            }
        }
        return ready;
    }

    public DetectionResult detect(byte[] nv21, int width, int height, int orientation) {
        if (!ready) {
            return new DetectionResult();
        }
        FaceBox box = findFace(nv21, width, height, orientation);
        if (box == null) {
            return new DetectionResult();
        }
        return new DetectionResult(box, engine.detectLive(nv21, width, height, orientation, box));
    }

    private static FaceBox findFace(byte[] nv21, int width, int height, int orientation) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size(), options);
        if (bitmap != null) {
            bitmap = TransformationUtils.rotateImageExif(new BitmapPoolAdapter(), bitmap, orientation);
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        if (bitmap == null || new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1).findFaces(bitmap, faces) == 0) {
            return null;
        }
        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        float eyes = faces[0].eyesDistance();
        return new FaceBox((int) (mid.x - eyes), (int) (mid.y - eyes), (int) (mid.x + eyes),
                (int) (mid.y + eyes * 1.5f), faces[0].confidence());
    }

    public void destroy() {
        if (ready) {
            engine.destroy();
            ready = false;
        }
    }
}
