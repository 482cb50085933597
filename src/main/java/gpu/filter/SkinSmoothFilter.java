/*
 * The mask is 1 only when red ≥ green ≥ blue and red exceeds blue by at least 0.08: (0.8, 0.6,
 * 0.5) takes the smoothed colour, while (0.5, 0.6, 0.8) keeps its own.
 */
package gpu.filter;

import android.content.Context;

/**
 * Smoothing on skin alone: pixels whose hue falls in the skin-tone range are smoothed, the rest
 * are left sharp.
 */
public class SkinSmoothFilter extends SmoothFilter {

    public SkinSmoothFilter(Context context) {
        super(smooth(RING, "mix(center.rgb, smoothed, step(0.0, center.r - center.g) * step(0.0, center.g - center.b)"
                        + " * step(0.08, center.r - center.b))"));
    }
}
