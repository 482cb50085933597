/*
 * Static access to the setting SharedPreferences file through an application Context kept by init.
 * init must run before any other method, since each one dereferences appContext. The file holds
 * numbered boolean settings, camera rotation and screen width, shutter sound, save type and the
 * photo folder choice that PhotoPaths reads and resets. Reads open the file by name on each call,
 * and writes commit synchronously.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class SettingsUtils {
    /**
     * The custom folder returned by getDefaultDirectoryPath when none is stored.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/Lvjing/";
    public static String startKey = "dapian_start";
    public static String firstStartKey = "dapian_first_start";
    public static String moodFirstStartKey = "dapian_mood_first_start";

    public static boolean getSetting(int id) {
        // Numbered settings are stored as settings_ plus the id, e.g. id 3 uses key settings_3,
        // and read false when unset.
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("settings_" + String.valueOf(id), false);
    }

    public static boolean getSettingOrDefault(int id, boolean defaultValue) {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("settings_" + String.valueOf(id), defaultValue);
    }


    public static Boolean isMotuCamera() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("motu_camera333", true);
    }

    public static int getCameraRotation(boolean isFront, boolean isPreview) {
        String key;
        // The two flags pick one of four keys, and -1 means no rotation was saved for that camera
        // and use. The key strings are the stored names, so changing one loses values saved under
        // the old name.
        if (isFront && isPreview) key = "camera_rotate_preview_front";
        else if (isFront) key = "camera_rotete_picture_front";
        else if (isPreview) key = "camera_rotete_preview_back";
        else key = "camera_rotete_picture_back";
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt(key, -1);
    }

    /**
     * 照相屏幕宽度
     */
    public static int getCameraScreenWidth() {
        // 0 means no width was saved.
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("camera_screen_width_333", 0);
    }

    public static int getCameraSound() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("CAMERA_SOUND", 1);
    }

    /** 是否保存默认路径设置 */
    public static Boolean isDirectoryDefault() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("directory_is_default", true);
    }

    /** 默认路径 */
    public static String getDefaultDirectoryPath() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("directory_default_path",
                ROOT_DIR);
    }

    public static int getSaveType(){
        SharedPreferences pre = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int type = pre.getInt("SAVE_TYPE", 0);
        // Anything other than 0 or 1 is read as 0, e.g. a stored 5 gives 0.
        if (type != 0 && type != 1){
            type = 0;
        }
        return type;
    }

    private static Context appContext;
    private static boolean enabled = true;


    public static void init(Context context) {
        // Keeps the application Context rather than an Activity, so the static field outlives any
        // screen.
        appContext = context.getApplicationContext();
    }

    public static void setSetting(int id, boolean bool) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("settings_" + String.valueOf(id), bool).commit();
    }

    public static void setMotuCamera(boolean bool) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("motu_camera333", bool).commit();
    }

    public static void setCameraScreenWidth(int width) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("camera_screen_width_333", width).commit();
    }

    public static void setDirectoryDefault(boolean bool) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("directory_is_default", bool).commit();
    }

    public static void setDefaultDirectoryPath(String str) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("directory_default_path", str).commit();
    }

}
