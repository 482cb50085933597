/*
 * Keeps one DexClassLoader in a public static field that any code may set or read.
 */
package com.ixleto.jingzi;

import dalvik.system.DexClassLoader;

/**
 * Holds the shared DexClassLoader.
 */
public class DexLoaderHolder {
    public static DexClassLoader dexClassLoader;
}
