/*
 * Builds photo file names and picks folders on external storage. The save folder is the custom
 * folder saved in SettingsUtils if it still exists, otherwise the app's jingzi folder. A hidden
 * .temp folder under the jingzi folder is created on demand.
 */
package com.ixleto.jingzi;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoPaths{
    private static final String JINGZI_DIR = Environment.getExternalStorageDirectory() + "/jingzi/";
    private static final String DCIM_CAMERA_DIR = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
    private static Uri lastUri = null;

    public static String newImageFileName(){
        Date date = new Date(System.currentTimeMillis());
        String day = (new SimpleDateFormat("yyyyMMdd")).format(date);
        // The name has day precision only, IMG_ plus yyyyMMdd, so every call on one day returns
        // the same string.
        return "IMG_" + day;
    }

    public static String getSaveDirectory(){//获取照片保存路径
        String result = "";
        if (SettingsUtils.isDirectoryDefault()) {//默认路径
            result = JINGZI_DIR;
        } else {
            String path = SettingsUtils.getDefaultDirectoryPath();
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                result = SettingsUtils.getDefaultDirectoryPath();
            } else {
                result = JINGZI_DIR;
                SettingsUtils.setDirectoryDefault(true);
                SettingsUtils.setDefaultDirectoryPath(result);
            }
        }
        return result;
    }

    public static String getTempDirectory(){
        String temp = JINGZI_DIR + ".temp/";
        File dir = new File(temp);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return temp;
    }
}
