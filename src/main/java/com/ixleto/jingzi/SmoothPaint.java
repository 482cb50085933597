/*
 * A Paint preset with bitmap filtering, anti-aliasing, subpixel text and dithering enabled.
 */
package com.ixleto.jingzi;

import android.graphics.Paint;

/**
 * 光滑画笔
 */
public class SmoothPaint extends Paint {
    private final static int FLAGS = FILTER_BITMAP_FLAG | ANTI_ALIAS_FLAG | SUBPIXEL_TEXT_FLAG | DITHER_FLAG;

    public SmoothPaint() {
        super(FLAGS);
    }
}
