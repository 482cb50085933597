/*
 * Holds one process-wide pool that keeps at most one camera open, because opening another id
 * releases every open device first. The methods are synchronized, so threads see one consistent
 * map.
 */
package device;

import android.hardware.Camera;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open camera devices, one per camera id, until releaseAll().
 */
public class CameraPool {
    private static final CameraPool instance = new CameraPool();
    private final Map<Integer, CameraHandle.Device> devices = new HashMap<Integer, CameraHandle.Device>();

    public static CameraPool get() {
        return instance;
    }

    /** The open device for cameraId, opening it first when needed; the others are released. */
    public synchronized CameraHandle.Device open(int cameraId) {
        CameraHandle.Device device = devices.get(cameraId);
        if (device == null) {
            // The release comes before Camera.open, so if the open throws, the map is left empty
            // and no camera stays open.
            releaseAll();
            device = new CameraHandle.Device(cameraId, Camera.open(cameraId));
            devices.put(cameraId, device);
        }
        return device;
    }

    public synchronized void releaseAll() {
        for (CameraHandle.Device device : devices.values()) {
            device.release();
        }
        devices.clear();
    }
}
