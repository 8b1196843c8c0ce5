/*
 * Provides two OpenCV checks on Android bitmaps: a histogram correlation between two images, and a
 * sharpness test based on the spread of the Laplacian of a grayscale copy. The sharpness test
 * packs its score, the fixed threshold and a pass/fail flag into an immutable Result.
 */
package com.calveza.facestaticcheck.util;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;

public class OpenCVUtil {

    private static float threshold = 1;


    /**
     * Turns both bitmaps into Mats and builds a histogram of channel 0 over values in [0, 256) for
     * each. Correlating them gives a score in [-1, 1], where 1 means the histograms match.
     */
    public static double compareFace(Bitmap source, Bitmap target) {
        double result;
        Mat source_mat = new Mat();
        Mat target_mat = new Mat();
        Utils.bitmapToMat(source, source_mat);
        Utils.bitmapToMat(target, target_mat);
        MatOfFloat mat_float_range = new MatOfFloat(0, 256);
        MatOfInt mat_int_bins = new MatOfInt(10000000);
        Mat hist_source = new Mat();
        Mat hist_target = new Mat();
        Imgproc.calcHist(Arrays.asList(source_mat), new MatOfInt(0), new Mat(), hist_source, mat_int_bins, mat_float_range);
        Imgproc.calcHist(Arrays.asList(target_mat), new MatOfInt(0), new Mat(), hist_target, mat_int_bins, mat_float_range);
        result = Imgproc.compareHist(hist_source, hist_target, Imgproc.CV_COMP_CORREL);
        return result;
    }


    public static Result detect(Bitmap bitmap) {
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        return doDetect(mat);
    }

    private static Result doDetect(Mat mat) {
        Mat edges = new Mat();
        Imgproc.cvtColor(mat, edges, Imgproc.COLOR_BGR2GRAY);
        Mat result = new Mat();
        // Keeping the Laplacian as 64-bit float preserves negative responses, which an 8-bit
        // output would clip, so the standard deviation reflects all edges.
        Imgproc.Laplacian(edges, result, CvType.CV_64FC1);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble std = new MatOfDouble();
        Core.meanStdDev(result, mean, std);
        List<Double> mean_list = mean.toList();
        List<Double> std_list = std.toList();
        double meanValue = mean_list.get(0);
        double deviation = std_list.get(0);
        // hasError is true when the deviation is below threshold (1). For example, a single-colour
        // image has a Laplacian of zero everywhere, so its deviation is 0 and hasError is true.
        return new Result(threshold,(float) deviation, deviation < threshold);
    }



    /**
     * Holds one sharpness test outcome: the Laplacian standard deviation as result, the threshold
     * it was compared with, and whether it fell below.
     */
    public static class Result {

        private final float threshold;

        private final float result;

        private final boolean hasError;

        Result(float threshold,float result, boolean hasError) {
            this.threshold = threshold;
            this.result = result;
            this.hasError = hasError;
        }

        public float getResult() {
            return result;
        }

        public float getThreshold() {
            return threshold;
        }

        public boolean isHasError() {
            return hasError;
        }
    }
}
