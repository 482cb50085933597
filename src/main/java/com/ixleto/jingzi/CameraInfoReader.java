/*
 * Fills a caller's CameraInfo holder for a camera id from the platform Camera API, copying only
 * facing and lens orientation, which OrientationHelper uses to compute display rotation.
 */
package com.ixleto.jingzi;

import android.annotation.TargetApi;
import android.hardware.Camera;

/**
 * 相机信息阅读器
 */
@TargetApi(9)
public class CameraInfoReader implements OrientationHelper.CameraInfoProvider {
    @Override
    public void readInfo(int cameraId, OrientationHelper.CameraInfo cameraInfo) {
        Camera.CameraInfo cameraInfoCompat = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfoCompat);

        cameraInfo.facing = cameraInfoCompat.facing;
        cameraInfo.orientation = cameraInfoCompat.orientation;
    }
}
