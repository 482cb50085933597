/*
 * Checks Build.MODEL against fixed model names. The compatibility test rejects five models, the
 * rotation correction returns 90 for one model, and the quirk check resets cameraRotation for
 * three others. IS_COMPATIBLE caches the compatibility result once at class load, while
 * isCompatible recomputes it on each call.
 */
package com.ixleto.jingzi;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备帮助类
 */
public class DeviceUtils {
    public static boolean enabled = true;

    public static boolean useFallback;

    public static boolean isCompatible() {
        return checkModelCompatible();
    }

    /**
     * Evaluated during static initialization, before MODELS_BLACKLIST is assigned;
     * checkModelCompatible does not read that list, so the order does not matter.
     */
    public static boolean IS_COMPATIBLE = checkModelCompatible();

    private static List<String> MODELS_BLACKLIST = new ArrayList<String>() {{
        add("HE-E760");
        add("C8650");
        add("HTC Wildfire");
        //motorola droid2
        add("DROID2");
        add("Nexus One");
        add("ME811");
    }};

    /**
     * 品牌和或型号适配检测
     *
     * @return
     */
    private static boolean checkModelCompatible() {
        // These matches are exact and case-sensitive, unlike the equalsIgnoreCase checks below.
        if (Build.MODEL.equals("GT-I9300")) {
            return false;
        } else if (Build.MODEL.equals("GT-N7100")) {
            return false;
        } else if (Build.MODEL.equals("GT-N7102")) {
            return false;
        } else if (Build.MODEL.equals("GT-N7108")) {
            return false;
        } else if (Build.MODEL.equals("SCH-N719")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 角度修正值
     *
     * @return
     */
    public static int getModelRotation() {
        if ("SM-P900".equalsIgnoreCase(Build.MODEL)) {
            return 90;
        }

        return 0;
    }

    public static int cameraRotation = 0;

    /**
     * 应用模式适配过滤
     *
     * @return
     */
    public static boolean applyModelQuirks() {
        // Only the three listed models return true and write 0 to the shared cameraRotation; any
        // other model leaves it unchanged.
        if (android.os.Build.MODEL.equalsIgnoreCase("m9")) {
            cameraRotation = 0;
            return true;
        }

        if (android.os.Build.MODEL.equalsIgnoreCase("vivo V1")) {
            cameraRotation = 0;
            return true;
        }

        if (android.os.Build.MODEL.equalsIgnoreCase("GT-S5830i")) {
            cameraRotation = 0;
            return true;
        }

        return false;
    }
}
