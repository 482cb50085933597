/*
 * Wraps one android.hardware.Camera per Device and forwards parameters, preview, focus and capture
 * calls straight to it. The constructor and release() are package-private, so only CameraPool
 * creates and frees devices; screens get them from CameraPool.open. The only state added on top of
 * the camera is the capture-cancelled flag: takePicture clears it and cancelCapture sets it.
 */
package device;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Handles on the camera devices that CameraPool opens.
 */
public class CameraHandle {

    /**
     * One open android.hardware.Camera. A capture cancelled with cancelCapture() delivers no picture.
     */
    public static class Device {
        private final int cameraId;
        private final Camera camera;
        /**
         * The flag is read when the picture arrives, not when takePicture is called, so a cancel
         * between the two still suppresses the jpeg callback.
         */
        private boolean captureCancelled;

        Device(int cameraId, Camera camera) {
            this.cameraId = cameraId;
            this.camera = camera;
        }

        public int getCameraId() {
            return cameraId;
        }

        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }

        public void setParameters(Camera.Parameters params) {
            camera.setParameters(params);
        }

        public void applyParameters(Camera.Parameters params) {
            setParameters(params);
        }

        public void setDisplayOrientation(int degrees) {
            camera.setDisplayOrientation(degrees);
        }

        public void setPreviewTexture(SurfaceTexture texture) throws IOException {
            camera.setPreviewTexture(texture);
        }

        /** Detaches the preview from its surface; null is the only value the screens pass. */
        public void clearPreviewDisplay(SurfaceTexture texture) throws IOException {
            camera.setPreviewTexture(texture);
        }

        public void startPreview() {
            camera.startPreview();
        }

        public void stopPreview() {
            camera.stopPreview();
        }

        public void autoFocus(Camera.AutoFocusCallback callback) {
            camera.autoFocus(callback);
        }

        public void cancelAutoFocus() {
            camera.cancelAutoFocus();
        }

        /**
         * The last two values are the screens' own; android.hardware.Camera takes nothing like
         * them, so they change nothing here.
         */
        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                Camera.PictureCallback postview, final Camera.PictureCallback jpeg,
                                int first, int second) {
            // Each capture starts uncancelled, so a cancelCapture from an earlier shot does not
            // block this one.
            captureCancelled = false;
            Camera.PictureCallback picture = new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    if (!captureCancelled && jpeg != null) {
                        jpeg.onPictureTaken(data, taken);
                    }
                }
            };
            // Without a postview callback the three-argument overload is used; both overloads
            // deliver the wrapped callback as the jpeg one.
            if (postview == null) {
                camera.takePicture(shutter, raw, picture);
            } else {
                camera.takePicture(shutter, raw, postview, picture);
            }
        }

        public void cancelCapture() {
            captureCancelled = true;
        }

        /**
         * Frees the camera, after which the device must not be used; it is reached only through
         * CameraPool.
         */
        void release() {
            camera.release();
        }
    }
}
