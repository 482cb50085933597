package com.ixleto.jingzi;

import java.lang.reflect.Method;

public class ReflectUtils {
    public static Object invokeDeclaredMethod(Class<?> clazz, Object obj, String methodName, Class<?>[] types, Object[] args) {
        Object result = null;
        try {
            if (hasDeclaredMethod(clazz, methodName, types)) {
                Method method = findDeclaredMethod(clazz, methodName, types);
                result = method.invoke(obj, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Object invokeMethod(Object obj, String methodName, Class<?>[] types, Object[] args) {
        Object result = null;
        try {
            result = invokeDeclaredMethod(obj.getClass(), obj, methodName, types, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 适用于参数可变长
     * <p>
     * 如invokeMethodVarargs(this,"method",1,"one",2,"two");
     */
    public static Object invokeMethodVarargs(Object obj, String methodName, Object... args) {
        Object result = null;
        try {
            Class<?>[] types = getArgTypes(args);
            result = invokeDeclaredMethod(obj.getClass(), obj, methodName, types, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 检测方法是否存在
     */
    public static boolean hasDeclaredMethod(Class<?> clazz, String methodName, Class<?>... parameterType) {
        boolean flag = false;
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterType);
            if (null != method) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 获取参数类型
     */
    public static Class<?>[] getArgTypes(Object... args) {
        Class<?>[] result = null;
        try {
            result = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                result[i] = args[i].getClass();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static Method findDeclaredMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) {
        try {
            final Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
