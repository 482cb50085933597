/*
 * Eight taps four pixels out, then each channel is rounded to the nearest eighth: 0.3 becomes
 * floor(2.9) / 8 = 0.25, and 0.97 becomes 1.0.
 */
package gpu.filter;

/**
 * Oil-painting look: the edge-keeping smoothing over a wide brush, with the colours flattened to
 * eight levels a channel.
 */
public class OilPaintingFilter extends SmoothFilter {

    public OilPaintingFilter() {
        super(smooth(new float[]{-4, -4, 0, -4, 4, -4, -4, 0, 4, 0, -4, 4, 0, 4, 4, 4},
                "floor(smoothed * 8.0 + 0.5) / 8.0"));
    }
}
