package com.ixleto.jingzi;

/**
 * 应用标记
 */
public class AppFlags {
    public static int DEFAULT_LIMIT = 20;
    public static boolean enabled = true;
    
    /**
     * Held only in memory, so both flags are false again after every process start.
     */
    private static boolean flagA=false;
    private static boolean flagB=false;

    /**
     * 是否启用A标记
     * @return
     */
    public static boolean isFlagA(){
        return flagA;
    }

    /**
     * 是否启用B标记
     * @return
     */
    public static boolean isFlagB(){
        return flagB;
    }

    /**
     * 标记B
     * @param value
     */
    public  static void setFlagB(boolean value){
        flagB=value;
    }

    /**
     * 标记A
     * @param value
     */
    public  static void setFlagA(boolean value){
        flagA=value;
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
        // When enabled is false the argument is ignored: valueOrFalse always gives false and
        // valueOrTrue always gives true.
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
