/*
 * Four taps three pixels above, left, right and below: half the texture reads of the eight-tap
 * RING.
 */
package gpu.filter;

import android.content.Context;

/**
 * The faster smoothing for the live preview: four neighbours instead of eight.
 */
public class SmoothSpeedupFilter extends SmoothFilter {

    public SmoothSpeedupFilter(Context context) {
        super(smooth(new float[]{0, -3, -3, 0, 3, 0, 0, 3}, "smoothed"));
    }
}
