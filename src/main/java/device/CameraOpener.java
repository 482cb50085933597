/*
 * Opens cameraId through the shared CameraPool; the context argument is not used.
 */
package device;

import android.content.Context;

/**
 * Opens a camera for a screen. Throws when the camera cannot be opened.
 */
public class CameraOpener {

    public static CameraHandle.Device open(Context context, int cameraId) {
        return CameraPool.get().open(cameraId);
    }
}
