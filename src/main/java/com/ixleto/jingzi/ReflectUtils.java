/*
 * Looks up methods declared directly on a class by name and parameter types, makes them
 * accessible, and invokes them. Every exception is printed and swallowed, so callers get null or
 * false when anything fails. invokeMethodVarargs derives the parameter types from the arguments'
 * runtime classes, mapping wrapper classes to primitives first.
 */
package com.ixleto.jingzi;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {
    /**
     * 包装类对应的基本类型，可变参数里的数值按基本类型查找方法
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVE_TYPES = new HashMap<Class<?>, Class<?>>();

    static {
        PRIMITIVE_TYPES.put(Boolean.class, boolean.class);
        PRIMITIVE_TYPES.put(Byte.class, byte.class);
        PRIMITIVE_TYPES.put(Character.class, char.class);
        PRIMITIVE_TYPES.put(Short.class, short.class);
        PRIMITIVE_TYPES.put(Integer.class, int.class);
        PRIMITIVE_TYPES.put(Long.class, long.class);
        PRIMITIVE_TYPES.put(Float.class, float.class);
        PRIMITIVE_TYPES.put(Double.class, double.class);
    }

    /**
     * The method is looked up twice, once to check and once to fetch it; the result is null for a
     * missing method, a void method, or a call that throws.
     */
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
            // Uses the runtime class, and getDeclaredMethod does not search superclasses, so
            // inherited methods are not found.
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
            // For example, args (1, "one") give types (int, String), so a method declared with an
            // Integer parameter does not match. A null argument makes getArgTypes return null.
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
            // getDeclaredMethod throws NoSuchMethodException instead of returning null, so the
            // catch is what yields false for a missing method, and it also prints a stack trace.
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
                // Wrapper classes map to their primitives, and every other class, including arrays
                // and boxed types not in the map, is kept as it is.
                Class<?> primitive = PRIMITIVE_TYPES.get(args[i].getClass());
                result[i] = primitive != null ? primitive : args[i].getClass();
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
            // setAccessible lets private and other non-public methods be invoked.
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
