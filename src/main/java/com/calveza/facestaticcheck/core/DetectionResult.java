package com.calveza.facestaticcheck.core;

/**
 * One frame's detection: face box, presence and liveness confidence. Minimal, only so that issue 8's face screens compile beside issue 6's; issue 8's version replaces it.
 */
public class DetectionResult {
    private int width, height, left, top, right, bottom;
    private boolean hasFace;
    private float confidence;

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getLeft() { return left; }
    public int getTop() { return top; }
    public int getRight() { return right; }
    public int getBottom() { return bottom; }
    public boolean getHasFace() { return hasFace; }
    public float getConfidence() { return confidence; }
}
