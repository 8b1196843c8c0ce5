/*
 * Turns an ML Kit face's landmarks into coordinates relative to the left eye, scaled by the
 * distance between the eyes. This lets faces of different size and position be compared point by
 * point with FaceSimilarity.
 */
package app.verify;

import android.graphics.PointF;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.ArrayList;
import java.util.List;

public class FaceLandmarkNormalizer {
    public static List<PointF> normalizeLandmarks(Face face) {
        // 获取双眼坐标
        FaceLandmark leftEye = face.getLandmark(FaceLandmark.LEFT_EYE);
        FaceLandmark rightEye = face.getLandmark(FaceLandmark.RIGHT_EYE);

        // Both eyes are required because the left eye sets the origin and the eye gap sets the
        // scale.
        if (leftEye == null || rightEye == null) {
            throw new IllegalArgumentException("必须检测到双眼特征点");
        }

        PointF leftEyePos = leftEye.getPosition();
        PointF rightEyePos = rightEye.getPosition();

        // 计算眼间距（欧氏距离）
        float eyeDistance = (float) Math.sqrt(
                Math.pow(rightEyePos.x - leftEyePos.x, 2) +
                        Math.pow(rightEyePos.y - leftEyePos.y, 2)
        );

        // 计算标准化坐标
        List<PointF> normalized = new ArrayList<>();
        // Left eye (100,100) and right eye (160,180) give a distance of 100, so a landmark at
        // (150,200) becomes (0.5, 1.0). The output order follows getAllLandmarks. If both eyes
        // share a position, the distance is 0 and the results are infinite or NaN.
        for (FaceLandmark landmark : face.getAllLandmarks()) {
            PointF pos = landmark.getPosition();
            float x = (pos.x - leftEyePos.x) / eyeDistance;
            float y = (pos.y - leftEyePos.y) / eyeDistance;
            normalized.add(new PointF(x, y));
        }

        return normalized;
    }

}
