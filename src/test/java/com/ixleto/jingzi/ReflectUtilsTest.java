/*
 * Checks that ReflectUtils.invokeMethodVarargs finds a private method declared with int parameters
 * when called with boxed Integer arguments, and returns its result.
 */
package com.ixleto.jingzi;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ReflectUtilsTest {

    private String method(int a, String b, int c, String d) {
        return a + b + c + d;
    }

    @Test
    public void varargsFindAMethodWithPrimitiveParameters() {
        assertEquals("1one2two", ReflectUtils.invokeMethodVarargs(this, "method", 1, "one", 2, "two"));
    }
}
