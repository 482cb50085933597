/*
 * Immutable pair of width and height; nothing is checked here, PreviewSizeValidator.isValid does
 * that.
 */
package com.ixleto.jingzi;

/**
 * A camera picture or preview size in pixels, landscape as the camera reports it.
 */
public class PreviewSize {
    public final int width;
    public final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
