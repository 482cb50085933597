package com.ixleto.jingzi;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * 旋转改向帮助类
 */
public class OrientationHelper {
    public static class CameraInfo {
        public int facing;
        public int orientation;
    }

    public interface CameraInfoProvider {
        void readInfo(int cameraId, CameraInfo cameraInfo);
    }

    /**
     * Camera info always comes from the android.hardware.Camera API through CameraInfoReader.
     */
    private final CameraInfoProvider provider = new CameraInfoReader();

    /**
     * 构造
     * @param context
     */
    public OrientationHelper(Context context) {
    }

    /**
     * 回显改向
     * @param activity
     * @param cameraId
     * @return
     */
    public int getDisplayOrientation(Activity activity, int cameraId) {

        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            // An unknown rotation value leaves degrees at 0.
            default:
                break;
        }

        OrientationHelper.CameraInfo info = new OrientationHelper.CameraInfo();
        queryCameraInfo(cameraId, info);

        int result;
        // The front camera adds the display rotation. The back camera subtracts it, and the +360
        // keeps the sum non-negative before the modulo. Examples: back, orientation 90, display
        // 270 gives 180. Front, 270 + 90 gives 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            result = (info.orientation + degrees);
        else
            result = (info.orientation - degrees + 360);

        result %= 360;

        return result;
    }


    /**
     * 查询相机信息
     * @param cameraId
     * @param info
     */
    public void queryCameraInfo(int cameraId, CameraInfo info) {
        this.provider.readInfo(cameraId, info);
    }
}
