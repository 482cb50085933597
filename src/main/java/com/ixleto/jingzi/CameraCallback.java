/*
 * Holds the camera screen's measurements so the preview, grid and focus views share one set of
 * numbers. Callers set the preview size, then the bar heights through setMargins, then the
 * on-screen frame through setPreviewFrameSize. The grid rectangle is computed from the top margin
 * at that moment, so setMargins must come first for the frame to sit right. Overlay sizes come
 * straight from DisplayUtil's screen fields.
 */
package com.ixleto.jingzi;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * The camera screen's layout: the overlay (the whole screen), the top and bottom control bars,
 * the camera's preview size, and the frame the preview takes on screen, where the grid is drawn
 * and taps focus.
 */
public class CameraCallback {
    private final boolean fullScreen;
    private int previewWidth;
    private int previewHeight;
    private int topInset;
    private int bottomInset;
    private int gridWidth;
    private int gridHeight;
    /**
     * The tap area; setPreviewFrameSize rebuilds it and setGridRect replaces it, and whichever of
     * the two ran last wins.
     */
    private final RectF gridRect = new RectF();

    /** fullScreen: the preview starts at the top of the screen, under the top bar. */
    public CameraCallback(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public PreviewSize getPreviewSize() {
        return new PreviewSize(previewWidth, previewHeight);
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /** The heights of the top and bottom control bars, in pixels. */
    public void setMargins(int top, int bottom) {
        topInset = top;
        bottomInset = bottom;
    }

    public int getTopInset() {
        return topInset;
    }

    public int getBottomInset() {
        return bottomInset;
    }

    public int getPreviewTopMargin() {
        // Full screen puts the preview at y 0; otherwise it starts below the top bar, so a
        // topInset of 120 gives a margin of 120.
        return fullScreen ? 0 : topInset;
    }

    /** The size the preview frame took on screen. */
    public void setPreviewFrameSize(Point size) {
        gridWidth = size.x;
        gridHeight = size.y;
        // The frame spans from the grid top down by its height: with a 120 top margin and a
        // 1080x1440 frame the rect runs from 0,120 to 1080,1560.
        gridRect.set(0, getGridTop(), gridWidth, getGridTop() + gridHeight);
    }

    public void setContentHeight(Point size) {
        // Same as setPreviewFrameSize; the point's y is taken as the frame height.
        setPreviewFrameSize(size);
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public int getGridTop() {
        return getPreviewTopMargin();
    }

    public int getOverlayWidth() {
        return DisplayUtil.screenWidth;
    }

    public int getOverlayHeight() {
        return DisplayUtil.screenHeight;
    }

    /** True when the preview reaches the bottom of the screen, under the bottom bar. */
    public boolean isOverlayAligned() {
        // Compares the frame's bottom with the screen height: a top of 0 plus a height of 2340 on
        // a 2340-pixel screen gives true.
        return getGridTop() + gridHeight >= getOverlayHeight();
    }

    /** The part of the screen where taps focus. */
    public void setGridRect(float left, float top, float right, float bottom) {
        gridRect.set(left, top, right, bottom);
    }

    public boolean containsPoint(float x, float y) {
        return gridRect.contains(x, y);
    }
}
