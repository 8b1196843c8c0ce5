/*
 * Holds shared tuning values and result codes for face checking: a comparison threshold,
 * confidence and clarity limits, edge and offset distances, two timeouts in seconds, camera facing
 * and mirroring flags, and the preview size.
 */
package com.calveza.facestaticcheck;

public class Const {
    public static final double COMPARE_CONFIDENCE = 0.8;
    // 注册的最小可信置信度(1-[0,1])
    public static float FACE_CONFIDENCE = 0.915f;
    // 人脸图片清晰度 [0,2]
    public static final float FACE_IMAGE_DEFINITION = 1f;

    // 人脸检测的起始点离边框的距离
    public static final float FACE_MIN_CLOSE = 25;
    // 人脸偏移距离（上下左右）
    public static final float FACE_MAX_FAR = 5;

    // 检测的时候，点击上传等待检测的超时时间秒
    public static final int CHECK_WAIT_TIME_OUT = 10;
    // 检测超时时间秒
    public static final int CHECK_TIME_OUT = 10;
    // 0:没有人脸，1:非活体，2:活体，3:超时， 4:检测中, 5:等待超时, 6:太近, 7:太远, 8:图片模糊
    public static final int ACTION_TYPE_NO_FACE = 0;
    public static final int ACTION_TYPE_NOT_LIVE_FACE = 1;
    public static final int ACTION_TYPE_LIVE_FACE = 2;
    public static final int ACTION_TYPE_TIME_OUT = 3;
    public static final int ACTION_TYPE_CHECKING = 4;
    public static final int ACTION_TYPE_WAIT_TIME_OUT = 5;
    public static final int ACTION_TYPE_CAMERA_TOO_CLOSE = 6;
    public static final int ACTION_TYPE_CAMERA_TOO_FAR = 7;
    public static final int ACTION_TYPE_IMAGE_TOO_BLURRED = 8;
    
    public static final boolean IS_FRONT_CAMERA = true;
    public static final boolean IS_MIRROR_DISPLAY = false;
    
    /**
     * Unlike most values here, FACE_CONFIDENCE and this size are not final, so they can be changed
     * at run time; at 480 wide by 640 high, the default describes a portrait frame.
     */
    public static int CAMERA_WIDTH = 480;
    public static int CAMERA_HEIGHT = 640;
    
    public static final boolean DEBUG = true;

}
