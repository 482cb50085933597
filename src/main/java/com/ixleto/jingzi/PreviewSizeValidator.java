/*
 * Static helpers that walk the camera's reported size lists: picture sizes are picked by a minimum
 * short side with a preference for 4:3, preview sizes by aspect ratio and, optionally, the screen
 * width. Ratios are width over height and match within 0.05, so both 1.333 and 1.30 count as 4:3.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * Chooses the camera's picture and preview sizes. Sizes are landscape (width >= height) as the
 * camera reports them.
 */
public class PreviewSizeValidator {
    private static final double RATIO_TOLERANCE = 0.05;

    public static boolean isValid(PreviewSize size) {
        return size != null && size.width > 0 && size.height > 0;
    }

    /**
     * The smallest 4:3 picture size whose short side reaches minShortSide, or the largest 4:3 one
     * when none does; without any 4:3 size, the same choice among all sizes. Null for no sizes.
     */
    public static PreviewSize selectPictureSize(Context context, List<Camera.Size> sizes, boolean front, int minShortSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = pick(sizes, 4.0 / 3.0, minShortSide);
        if (best == null) {
            // With a non-empty list this second pass always returns a size, since largest is set
            // by the first size seen.
            best = pick(sizes, 0, minShortSide);
        }
        return new PreviewSize(best.width, best.height);
    }

    /** ratio 0 takes every size. */
    private static Camera.Size pick(List<Camera.Size> sizes, double ratio, int minShortSide) {
        Camera.Size smallestEnough = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (ratio > 0 && Math.abs((double) size.width / size.height - ratio) > RATIO_TOLERANCE) {
                continue;
            }
            // Height is the short side of a landscape size: with minShortSide 1080, both 1440x1080
            // and 4000x3000 qualify, and 1440x1080 wins.
            if (size.height >= minShortSide && (smallestEnough == null || size.height < smallestEnough.height)) {
                smallestEnough = size;
            }
            // The largest size by pixel count is the fallback when no size reaches minShortSide.
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        return smallestEnough != null ? smallestEnough : largest;
    }

    /**
     * The largest preview size of the given aspect ratio, kept within the screen width (short side)
     * when fitScreen is set; the size of the closest ratio when none matches.
     */
    public static Camera.Size selectPreviewSize(Context context, List<Camera.Size> sizes, double ratio, boolean fitScreen) {
        int screenWidth = AppUtils.getScreenWidthPx(context);
        Camera.Size best = null;
        Camera.Size closest = null;
        for (Camera.Size size : sizes) {
            // The closest ratio is tracked over every size, before the filters, so a size is
            // returned whenever the list is non-empty.
            double difference = Math.abs((double) size.width / size.height - ratio);
            if (closest == null || difference < Math.abs((double) closest.width / closest.height - ratio)) {
                closest = size;
            }
            // The short side of each size is compared with the screen width when fitScreen is set.
            if (difference > RATIO_TOLERANCE || (fitScreen && size.height > screenWidth)) {
                continue;
            }
            // Among the matches the widest wins, so 1920x1080 beats 1280x720 for a 16:9 ratio.
            if (best == null || size.width > best.width) {
                best = size;
            }
        }
        return best != null ? best : closest;
    }
}
