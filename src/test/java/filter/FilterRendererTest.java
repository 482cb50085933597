/*
 * Checks the texture coordinates FilterRenderer gives for a rotation and two flags, in the strip
 * order of the comment below.
 */
package filter;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class FilterRendererTest {
    /** Strip order bottom-left, bottom-right, top-left, top-right; the camera image's top-left is (0,0). */
    @Test
    public void backCameraTurnsClockwiseAndFrontCameraIsMirrored() {
        assertArrayEquals(new float[]{0, 1, 1, 1, 0, 0, 1, 0}, FilterRenderer.textureCoordinates(0, false, false), 0f);
        // At 90 the bottom-left vertex samples (1,1), the image's bottom-right, so the picture
        // turns a quarter.
        assertArrayEquals(new float[]{1, 1, 1, 0, 0, 1, 0, 0}, FilterRenderer.textureCoordinates(90, false, false), 0f);
        assertArrayEquals(new float[]{0, 1, 0, 0, 1, 1, 1, 0}, FilterRenderer.textureCoordinates(270, true, false), 0f);
    }
}
