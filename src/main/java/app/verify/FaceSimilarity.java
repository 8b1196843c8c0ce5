/*
 * Scores two point lists of equal length by the mean distance between points at the same index,
 * mapped to 1/(1+mean). Identical lists score 1, and the score falls towards 0 as they drift
 * apart.
 */
package app.verify;

import android.graphics.PointF;

import java.util.List;

public class FaceSimilarity {
    //用点集距比对两张脸的相似度
    public static float calculateSimilarity(List<PointF> model, List<PointF> features) {
        if (model.size() != features.size()) {
            throw new IllegalArgumentException("特征点数量必须相同");
        }

        float totalDistance = 0;
        for (int i = 0; i < model.size(); i++) {
            PointF m = model.get(i);
            PointF f = features.get(i);
            double distance = Math.sqrt(
                    Math.pow(m.x - f.x, 2) + Math.pow(m.y - f.y, 2)
            );
            totalDistance += distance;
        }

        // Distances of 0.2 and 0.4 give a mean of 0.3 and a score of 1/1.3 ≈ 0.769; two empty
        // lists give 0/0 and return NaN.
        float avgDistance = totalDistance / model.size();
        return 1.0f / (1.0f + avgDistance); // 相似度转换公式
    }
}
