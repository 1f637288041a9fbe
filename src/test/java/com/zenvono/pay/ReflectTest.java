/*
 * Checks the Reflect helper on a small class pair. Private members declared only on Base must be
 * reachable through a Child instance, and static methods and no-argument construction must work
 * both from a Class and from a class name. Every lookup that finds no match must answer null, or
 * false for a field write, rather than throw.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReflectTest {

    /**
     * Its private members are declared on the superclass only, so
     * walksSuperclassesForPrivateMembers passes only if lookup climbs from Child's own class up to
     * Base.
     */
    static class Base {
        private String secret = "s";

        private String hidden(String x) {
            return "hidden " + x;
        }
    }

    static class Child extends Base {
        private static int twice(int v) {
            return 2 * v;
        }
    }

    @Test
    public void walksSuperclassesForPrivateMembers() {
        Child child = new Child();
        assertEquals("hidden a", Reflect.invokeMethod(child, "hidden", new Class[]{String.class}, new Object[]{"a"}));
        assertTrue(Reflect.setFieldValue(child, "secret", "t"));
        assertEquals("t", Reflect.getFieldValue(child, "secret"));
    }

    @Test
    public void callsStaticMethods() {
        assertEquals(6, Reflect.invokeStaticMethod(Child.class, "twice", new Class[]{int.class}, new Object[]{3}));
        assertTrue(Reflect.objectFromClassName(Child.class.getName()) instanceof Child);
    }

    @Test
    public void missingMembersGiveNull() {
        Child child = new Child();
        // hidden exists but takes a String, so an int signature must count as missing: the match
        // is on the name and the parameter types together.
        assertNull(Reflect.invokeMethod(child, "hidden", new Class[]{int.class}, new Object[]{1}));
        assertNull(Reflect.invokeMethod(null, "hidden", new Class[]{String.class}, new Object[]{"a"}));
        assertNull(Reflect.invokeStaticMethod(Child.class, "thrice", new Class[]{int.class}, new Object[]{3}));
        assertNull(Reflect.getFieldValue(child, "missing"));
        assertFalse(Reflect.setFieldValue(child, "missing", "x"));
        assertNull(Reflect.classFrom("com.zenvono.pay.Missing"));
        assertNull(Reflect.objectFromClassName("com.zenvono.pay.Missing"));
    }
}
