package com.calveza.facestaticcheck.core;

import com.norlanex.engine.FaceBox;

/**
 * One frame's outcome: the face box in frame pixels, the liveness confidence and the frame size.
 * Without a face every edge and the confidence are 0.
 */
public class DetectionResult {
    private int left;
    private int top;
    private int right;
    private int bottom;
    private float confidence;
    private boolean hasFace;
    private int width;
    private int height;

    public DetectionResult() {
    }

    public DetectionResult(FaceBox box, float confidence) {
        left = box.getLeft();
        top = box.getTop();
        right = box.getRight();
        bottom = box.getBottom();
        this.confidence = confidence;
        hasFace = true;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public float getConfidence() {
        return confidence;
    }

    public boolean getHasFace() {
        return hasFace;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
