/*
 * Robolectric shadow of android.hardware.Camera, plus setup for the device around it. setUp resets
 * the counters, optionally grants CAMERA, registers a back camera at id 0 and a front one at id 1,
 * and mounts external storage with room. The shadow refuses ids past the registered count, records
 * the last camera to preview, and answers takePicture at once with a small real JPEG. The static
 * fields are shared by every test and are reset only by setUp.
 */
package com.ixleto.jingzi;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.StatFs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the camera tests run on: a back and a front camera whose shots are real JPEGs, a
 * mounted card with room, and (when asked) the camera permission granted.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
    /** The camera whose preview started last. */
    static Camera previewing;
    /** Pictures taken since setUp. */
    static int shots;
    /** While set, taking a picture fails as a camera service error does. */
    static boolean failShot;

    /**
     * The Camera this shadow backs; previewing records it and the JPEG callback receives it.
     */
    @RealObject
    private Camera camera;

    public static void setUp(boolean cameraGranted) {
        previewing = null;
        shots = 0;
        failShot = false;
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 blocks in all, with 50000 free and 50000 available, so the storage reads as
        // having room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** A camera that is not there cannot be opened, as on a phone. */
    @Implementation
    protected static Camera open(int cameraId) {
        // With setUp's two cameras, ids 0 and 1 open and id 2 throws; after clearCameraInfo, every
        // id throws.
        if (cameraId >= Camera.getNumberOfCameras()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewing = camera;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (failShot) {
            throw new RuntimeException("takePicture failed");
        }
        // A 64×48 bitmap of one colour, compressed at quality 90, gives a decodable JPEG.
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 120, 60));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // Counted before the callbacks run, so code inside them already sees the new shot; a
        // failed shot leaves the count unchanged.
        shots++;
        if (shutter != null) {
            shutter.onShutter();
        }
        // The raw callback is never called; the JPEG arrives on the calling thread before
        // takePicture returns.
        jpeg.onPictureTaken(bytes.toByteArray(), camera);
    }
}
