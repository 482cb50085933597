/*
 * Holds process-wide static flags: a default limit, a master enabled switch, and two SDK-state
 * markers that callers set and read. valueOrFalse and valueOrTrue pass their argument through
 * while enabled is true and otherwise force false or true, so clearing enabled overrides every
 * check routed through them.
 */
package com.ixleto.jingzi;

/**
 * 应用标记
 */
public class AppFlags {
    public static int DEFAULT_LIMIT = 20;
    public static boolean enabled = true;
    
    private static boolean gdtStarted=false;
    private static boolean ttInitialized=false;

    /**
     * GDT广告SDK是否已请求启动
     * @return
     */
    public static boolean isGdtStarted(){
        return gdtStarted;
    }

    /**
     * TT广告SDK是否已初始化
     * @return
     */
    public static boolean isTtInitialized(){
        return ttInitialized;
    }

    /**
     * 标记TT广告SDK已初始化
     * @param value
     */
    public  static void setTtInitialized(boolean value){
        ttInitialized=value;
    }

    /**
     * 标记GDT广告SDK已请求启动
     * @param value
     */
    public  static void setGdtStarted(boolean value){
        gdtStarted=value;
    }


    /**
     * 永远true
     * @return
     */
    public static boolean alwaysTrue() {
        return true;
    }

    /**
     * 永远false
     * @return
     */
    public static boolean alwaysFalse() {
        return false;
    }


    /**
     * 未启用时为false
     * @param value
     * @return
     */
    public static boolean valueOrFalse(boolean value) {
        // Example: with enabled false, valueOrFalse(true) returns false.
        return enabled ? value : alwaysFalse();
    }

    /**
     * 未启用时为true
     * @param value
     * @return
     */
    public static boolean valueOrTrue(boolean value) {
        return enabled ? value : alwaysTrue();
    }
}
