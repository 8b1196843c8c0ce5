/*
 * Runs silent liveness checking on camera NV21 frames. onLiveFaceCheck passes each frame to
 * EngineWrapper, tests whether the face centre lies in a target window and whether the face size
 * is in range, then compares its confidence with Const.FACE_CONFIDENCE. Each verdict is posted as
 * an action code through sendAction to a Handler, which forwards it to OnFaceCheckResult together
 * with a definition value and a confidence percentage. A frame that passes is converted to a
 * Bitmap and scored for sharpness on a worker thread, and that result returns through
 * getBitmapHandler. The flags hasStop and isStart, the bitmap field and the startTime and waitTime
 * timers decide which frames are processed and which messages get through, while callers set the
 * window with setWidthAndHeight and bracket work with onStartCheck and onStopCheck.
 */
package com.calveza.facestaticcheck.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.calveza.facestaticcheck.Const;
import com.calveza.facestaticcheck.core.DetectionResult;
import com.calveza.facestaticcheck.core.EngineWrapper;
import com.calveza.facestaticcheck.util.NV21ToBitmap;
import com.calveza.facestaticcheck.util.OpenCVUtil;

public class FaceCheckEngine {

    private static FaceCheckEngine faceCheckEngine;

    private OnFaceCheckResult onFaceCheckResult;
    private EngineWrapper engineWrapper;//引擎操作类
    private OnLogListener onLogListener;
    //支持的人脸角度
    private int orientation = 7;
    private float faceConfidence = 0.00f;//活体可信度
    private float faceDefinition = 0.00f;//图像清晰度
    /**
     * Highest confidence seen among in-range frames; it is only written to log channel 2 and
     * nothing here resets it.
     */
    private float maxConfidence = 0.00f;
    /**
     * Start of the current in-window wait, with 0 meaning not started. It is cleared on too-far,
     * too-close, face leaving the window and onStopCheck, so the 10 s TIME_OUT counts only
     * unbroken runs of in-range frames below the threshold.
     */
    private long startTime = 0;//是否开始计算等待时间
    /**
     * Start of the wait for a face to enter the window, with 0 meaning not started. Only
     * onStopCheck clears it, so WAIT_TIME_OUT counts from the first such frame after a stop even
     * if a face came and went.
     */
    private long waitTime = 0;//是否开始计算等待时间

    /**
     * While true, onLiveFaceCheck returns right after detection and the result handler drops
     * queued messages.
     */
    public boolean hasStop = false;//暂停检测
    private int height;
    private int width;

    public interface OnFaceCheckResult {
        void onAction(int what, Bitmap bitmap, int fuzzy, int light);
    }

    public interface OnLogListener {
        void onLog(int position, String log);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * created the engine, and listener calls run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (onFaceCheckResult != null && !hasStop) {
                Bitmap bitmap = null;
                if (msg.obj != null) {
                    bitmap = (Bitmap) msg.obj;
                }
                onFaceCheckResult.onAction(what, bitmap, msg.arg1, msg.arg2);
            }
        }
    };

    public void setOnLogListener(OnLogListener onLogListener) {
        this.onLogListener = onLogListener;
    }

    public OnFaceCheckResult getOnFaceCheckResult() {
        return onFaceCheckResult;
    }

    public OnLogListener getOnLogListener() {
        return onLogListener;
    }

    /**
     * Builds the singleton on the first call: the bitmap converter, then the engine wrapper
     * initialised from the app assets, then the OpenCV native library. Later calls ignore context.
     * The first caller's thread must have a Looper because both handlers are created with the
     * instance.
     */
    public static FaceCheckEngine getInstance(Context context) {
        if (faceCheckEngine == null) {
            synchronized (FaceCheckEngine.class) {
                faceCheckEngine = new FaceCheckEngine();
                faceCheckEngine.nv21ToBitmap = new NV21ToBitmap(context);
                faceCheckEngine.engineWrapper = new EngineWrapper(context.getAssets());
                faceCheckEngine.engineWrapper.init();
                System.loadLibrary("opencv_java4");
            }
        }

        return faceCheckEngine;
    }

    /**
     * Clearing isStart makes sendAction drop every later message, and clearing the static
     * reference makes the next getInstance build a new engine.
     */
    public void destory() {
        isStart = false;
        faceCheckEngine = null;
        if (engineWrapper != null) {
            engineWrapper.destroy();
        }
    }

    private byte[] mNV21Bytes;
    //NV21转Bitmap
    public NV21ToBitmap nv21ToBitmap;
    private Thread thread;

    private void sendAction(int what) {
        sendAction(what, null);
    }

    /**
     * Handles one frame and ignores null. Detection runs before the hasStop test, so a stopped
     * engine still calls detect. Each path below sends one action, except the passing path, which
     * hands off to toGetImage instead.
     */
    public void onLiveFaceCheck(byte[] nv21, int width, int height, boolean isBack) {
        if (nv21 != null) {
            DetectionResult result = engineWrapper.detect(nv21, width, height, orientation);
            result.setWidth(width);
            result.setHeight(height);
            if (hasStop) {
                return;
            }

            // The target window is centred at half the frame height on X and half the frame width
            // on Y, and spans this.width by this.height from setWidthAndHeight; all bounds are
            // exclusive.
            int centerHeight = result.getWidth() / 2;
            int centerWidth = result.getHeight() / 2;

            int headHeight = result.getBottom() - result.getTop();
            int headWidth = result.getRight() - result.getLeft();

            // Face centre from the box: right edge minus half the box width, bottom edge minus
            // half the box height.
            int centerPointX = result.getRight() - headWidth / 2;
            int centerPointY = result.getBottom() - headHeight / 2;

            boolean isCenter = false;
            if (centerPointX > (centerWidth - this.width / 2) &&
                    centerPointX < (centerWidth + this.width / 2)) {
                if (centerPointY > (centerHeight - this.height / 2) &&
                        centerPointY < (centerHeight + this.height / 2)) {
                    isCenter = true;
                }
            }
            if (onLogListener != null) {
                String log = "";
                log += "halfWidth=" + centerWidth + ",halfHeight=" + centerHeight + "\n";
                log += "headWidth=" + headWidth + ",headHeight=" + headHeight + "\n";
                log += "centerPointX=" + centerPointY + ",centerPointY=" + centerPointX + "\n";
                log += "width=" + this.width + ",height=" + this.height + "\n";
                log += "人脸是否进入取景框：" + isCenter + "\n";
                log += "人脸中心位置:[" + centerPointX + "," + centerPointY + "]\n";
                log += "取景框中心位置识别区:X[" + (centerWidth - this.width / 2) + "," + (centerWidth
                        + this.width / 2) + "],";
                log += "Y[" + (centerHeight - this.height / 2) + "," + (centerHeight
                        + this.height / 2) + "]";
                onLogListener.onLog(0, log);
            }
            if (isCenter && result.getHasFace()) {//人脸进入取景框内
                // Face box area as a percent of the frame. A 200x200 box in a 640x480 frame gives
                // 40000 / 307200 * 100 ≈ 13.0, which lies inside the accepted open range 5 to 25.
                double faceArea = headWidth * headHeight;
                double frameArea = (float) result.getWidth() * result.getHeight();
                float faceProportion = (float) faceArea / (float) frameArea * 100;

                if (onLogListener != null) {
                    onLogListener.onLog(1, "与镜头的距离：" + faceProportion + ","
                            + "距离范围:[" + 5.0f + " - " + 25.0f + "]");
                }
                if (faceProportion <= 5.0f) {//距离摄像头太远
                    startTime = 0;
                    sendAction(Const.ACTION_TYPE_CAMERA_TOO_FAR);//要求靠近
                    return;
                } else if (faceProportion >= 25.0f) {//距离摄像头太近
                    startTime = 0;
                    sendAction(Const.ACTION_TYPE_CAMERA_TOO_CLOSE);//距离太近了
                    return;
                }
                if (maxConfidence < result.getConfidence()) {
                    maxConfidence = result.getConfidence();
                }
                if (onLogListener != null) {
                    onLogListener.onLog(2, "活体可信度：" + result.getConfidence() + "," + "可信度阀值:" + Const.FACE_CONFIDENCE + ";最大活体：" + maxConfidence);
                }
                faceConfidence = result.getConfidence();
                // A frame at or above the threshold keeps its bytes for the worker and triggers a
                // capture attempt; no action is sent for it here.
                if (result.getConfidence() >= Const.FACE_CONFIDENCE) {//活体检测

                    mNV21Bytes = nv21;
                    toGetImage(result);
                    return;
                } else {
                    // Below the threshold, the integer part is read from the printed float. 1.4
                    // gives 1 and reports a non-live face at once, while 0.6 gives 0 and -2.5
                    // gives -2, so both fall through to the timer.
                    String confidenceText = String.valueOf(result.getConfidence());
                    if (confidenceText.contains(".")) {
                        String integerText = confidenceText.substring(0, confidenceText.indexOf("."));
                        int integerPart = Integer.parseInt(integerText);
                        if (integerPart > 0) {
                            if (onLogListener != null) {
                                onLogListener.onLog(2, "活体可信度：-" + integerPart + "," + "可信度阀值:" + Const.FACE_CONFIDENCE);
                            }
                            sendAction(Const.ACTION_TYPE_NOT_LIVE_FACE);//您可能正在使用照片
                            return;
                        }
                    }
                }

                if (startTime == 0) {//还没开始计算等待时间
                    startTime = System.currentTimeMillis();
                }

                long endTime = System.currentTimeMillis();

                long elapsed = endTime - startTime;

                // Once more than 10000 ms have passed since startTime, every later frame reports
                // TIME_OUT until something resets startTime; before that, each frame reports
                // CHECKING.
                if ((elapsed) > 10000L) { //超时检测
                    sendAction(Const.ACTION_TYPE_TIME_OUT);//响应超时
                } else {
                    sendAction(Const.ACTION_TYPE_CHECKING);//检测中
                    if (onLogListener != null) {
                        onLogListener.onLog(3, "识别超时时间：" + (System.currentTimeMillis() -
                                startTime) + "ms");
                    }
                }
            } else {
                if (waitTime == 0) {
                    waitTime = System.currentTimeMillis();
                }

                long endTime = System.currentTimeMillis();

                long elapsed = endTime - waitTime;

                // Same 10000 ms rule against waitTime. Frames without a centred face also reset
                // startTime, so a later in-window run starts its own count.
                if ((elapsed) > 10000L) { //超时检测
                    sendAction(Const.ACTION_TYPE_WAIT_TIME_OUT);//等待检测超时
                } else {
                    //将活体可信计重置
                    startTime = 0;
                    sendAction(Const.ACTION_TYPE_NO_FACE);//人脸未进入取景框内
                    if (onLogListener != null) {
                        onLogListener.onLog(4, "等待检测超时时间：" + (System.currentTimeMillis() -
                                waitTime) + "ms");
                    }
                }
            }
        }
    }

    /**
     * Receives the worker's verdict on the looper thread. A what of 0 means the sharpness check
     * reported an error, and a what of 1 carries the face Bitmap. Storing that bitmap blocks
     * further captures until onStartCheck clears it.
     */
    private Handler getBitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendAction(Const.ACTION_TYPE_IMAGE_TOO_BLURRED);//图像模糊
                    break;
                case 1:
                    if (!isStart) {
                        return;
                    }
                    bitmap = (Bitmap) msg.obj;
                    sendAction(Const.ACTION_TYPE_LIVE_FACE, bitmap);//活体检测已通过
                    break;
            }
        }
    };

    private boolean isStart = true;

    /**
     * Allows one capture at a time: it returns if a bitmap was already accepted or a worker is
     * running. isStart goes false before the thread starts, which also mutes sendAction until the
     * worker ends. An exception is printed and isStart is still set back to true.
     */
    private void toGetImage(DetectionResult result) {
        if (bitmap != null || !isStart) {
            return;
        }

        isStart = false;
        thread = new Thread(() -> {
            try {
                Bitmap faceBitmap = nv21ToBitmap.getNv21ToBitmap(mNV21Bytes, result);
                OpenCVUtil.Result res = OpenCVUtil.detect(faceBitmap);
                if (onLogListener != null) {
                    onLogListener.onLog(5, "图像清晰度：" + res.getResult() + "," + "清晰度阀值:" +
                            1.0f);
                }
                // Kept for arg1 of the messages that follow.
                faceDefinition = res.getResult();

                Message msg = new Message();
                if (res.isHasError()) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                    msg.obj = faceBitmap;
                }
                getBitmapHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }

            isStart = true;
        });

        thread.start();
    }

    public void setWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Drops the message while isStart is false. arg1 is the last definition, truncated to int.
     * arg2 is the last confidence as a truncated percent of Const.FACE_CONFIDENCE, so a confidence
     * half the threshold gives 50. Both values may come from earlier frames if the current one did
     * not update them.
     */
    private void sendAction(int what, Bitmap bitmap) {
        if (!isStart) {
            return;
        }
        Message message = new Message();
        message.what = what;
        if (bitmap != null) {
            message.obj = bitmap;
        }
        message.arg1 = (int) faceDefinition;//图像清晰度
        message.arg2 = (int) ((faceConfidence / Const.FACE_CONFIDENCE) * 100);//活体可信度百分比
        handler.sendMessage(message);
    }

    //静默活体检测开始进行识别检测
    public synchronized void onStartCheck() {
        // Clearing bitmap allows a new capture; the timers keep their values.
        synchronized (FaceCheckEngine.class) {
            hasStop = false;
            bitmap = null;
        }
    }

    //静默活体检测暂停识别
    public synchronized void onStopCheck() {
        // Resets both timers so the next start counts its timeouts afresh.
        synchronized (FaceCheckEngine.class) {
            startTime = 0;
            waitTime = 0;
            hasStop = true;
        }
    }

    public void setOnFaceCheckResult(OnFaceCheckResult onFaceCheckResult) {
        this.onFaceCheckResult = onFaceCheckResult;
    }

    private Bitmap bitmap;
}
