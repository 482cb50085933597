package device;

/**
 * Switches for the camera features the screens may use.
 */
public class FeatureFlags {
    /** The filter strip turns its items with the device. */
    public static boolean rotationEnabled = true;
    /** Tap to focus sets focus areas where the camera has them. */
    public static boolean autoFocusSupported = true;
    /** Tap to focus also sets metering areas where the camera has them. */
    public static boolean meteringSupported = true;
    /** The face view draws every face found, not only the first. */
    public static boolean showAllFaces = false;
}
