/*
 * Wraps Java reflection so callers can call methods and read or write fields by name, including
 * non-public members declared on a superclass, and can load classes or build objects from a class
 * name. Method lookups try the public API (getMethod) first and fall back to getDeclaredMethod.
 * getDeclaredMethod and getDeclaredField walk up the superclass chain and make what they find
 * accessible. Failures are swallowed and reported as null or false, so a null result cannot tell a
 * missing member from a method that returned null or returns nothing.
 */
package com.zenvono.pay;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class Reflect {

    public static final String TAG = "Reflect";

    /**
     * Looks up methodName with exactly the given parameter types on the object's runtime class.
     * getMethod finds public methods, inherited ones included, and only if it throws does the
     * search fall back to declared methods up the hierarchy. Returns null for a null object, a
     * missing method, an invocation error (whose stack trace is printed), or a method that returns
     * nothing.
     */
    public static Object invokeMethod(Object object, String methodName, Class[] types, Object[] values) {
        if (object == null)
            return null;

        Class clazz = object.getClass();

        Method method;

        try {
            method = clazz.getMethod(methodName, types);
        }catch (Exception e){
            method = getDeclaredMethod(clazz, methodName, types);
        }

        if(method != null){
            try {
                // Lets invoke reach a public method declared in a non-public class as well as a
                // non-public method from the fallback lookup; otherwise invoke can throw
                // IllegalAccessException.
                method.setAccessible(true);
                return method.invoke(object, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Uses the same lookup as invokeMethod but invokes with a null receiver, so only static
     * methods succeed. A null clazz makes getMethod throw, and getDeclaredMethod then returns
     * null, so the result is null. Any other failure also yields null, without logging.
     */
    public static Object invokeStaticMethod(Class<?> clazz, String methodName, Class[] types, Object[] params) {

        Method method;

        try {
            method = clazz.getMethod(methodName, types);
        }catch (Exception e){
            method = getDeclaredMethod(clazz,methodName,types);
        }

        if(method != null){
            try {
                return method.invoke(null, params);
            } catch (Exception e) {
            }
        }

        return null;

    }

    /**
     * The field is resolved through getDeclaredField, so a private field of a superclass is found
     * too. instance must be non-null because its runtime class drives the lookup.
     */
    public static boolean setFieldValue(Object instance, String fieldName, Object value) {
        Field field = getDeclaredField(instance.getClass(), fieldName);
        if (field == null)
            return false;
        return setFieldValue(instance, field, value);
    }

    /**
     * Returns false for a null field or when access is refused; true means the assignment went
     * through.
     */
    public static boolean setFieldValue(Object instance, Field field, Object value) {
        try {
            if (field == null)
                return false;
            field.setAccessible(true);
            field.set(instance, value);
            return true;
        } catch (IllegalAccessException e) {
        }
        return false;
    }

    /**
     * Writes a static field by passing null as the receiver; every exception, a missing field
     * included, becomes false.
     */
    public static boolean setStaticFieldValue(Class<?> clazz, String fieldName, Object value) {
        try {
            Field field = getDeclaredField(clazz, fieldName);
            if (field == null)
                return false;
            field.setAccessible(true);
            field.set(null, value);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static Object getFieldValue(Object instance, String fieldName) {
        try {
            // A null instance throws on getClass and is caught, so it returns null just like a
            // missing field.
            return getFieldValue(instance, getDeclaredField(instance.getClass(), fieldName));
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getFieldValue(Object target, Field field) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
        }
        return null;
    }

    public static Object getStaticFieldValue(Class<?> clazz, String fieldName) {
        try {
            Field field = getDeclaredField(clazz, fieldName);
            // A missing field leaves field null, so this line throws and the catch returns null.
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Searches clazz, then each superclass in turn by recursion, until the field is found or a
     * null superclass is reached above Object. For example, a field declared in a parent but not
     * in the child fails the child lookup and is found one level up. The returned field is already
     * accessible.
     */
    public static Field getDeclaredField(Class<?> clazz, String fieldName) {

        if (clazz == null)
            return null;

        Field field = null;

        try {
            field = clazz.getDeclaredField(fieldName);
        }catch (Exception e){}

        if (field == null) {
            Class[] superclasses = {clazz.getSuperclass() };
            for (Class superclass : superclasses) {
                if (superclass != null) {
                    field = getDeclaredField(superclass, fieldName);
                }
            }

        }

        if (field != null) {
            field.setAccessible(true);
        }

        return field;
    }

    /**
     * Performs the same superclass walk as getDeclaredField but matches parameter types exactly,
     * so a same-named method with different types in a subclass does not stop the search for a
     * matching one further up.
     */
    public static Method getDeclaredMethod(Class<?> clazz, String methodName, Class[] types) {

        if (clazz == null)
            return null;

        Method method = null;

        try {
            method = clazz.getDeclaredMethod(methodName, types);
        }catch (Exception e){}

        if (method == null) {
            Class[] superclasses = {clazz.getSuperclass()};
            for (Class superclass : superclasses) {
                if (superclass != null) {
                    method = getDeclaredMethod(superclass, methodName, types);
                }
            }
        }

        if (method != null) {
            method.setAccessible(true);
        }

        return method;
    }

    /**
     * Returns null instead of throwing when the class cannot be loaded.
     */
    public static Class<?> classFrom(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    public static Object objectFromClassName(String className){
        return objectFromClassName(className,null);
    }

    public static Object objectFromClassName(String className,String methodName){
        // The empty arrays select a static method that takes no arguments.
        return objectFromClassName(className,methodName,new Class[]{},new Object[]{});
    }

    /**
     * With a null methodName it creates an instance through the no-argument constructor. Otherwise
     * it calls the named static method, such as a factory, and returns that method's result. Any
     * failure, including an unknown class, gives null.
     */
    public static Object objectFromClassName(String className,String methodName,Class[] types,Object[] params){

        Class clazz = classFrom(className);

        if(clazz == null)
            return null;

        try {
            return (methodName == null) ? clazz.newInstance():invokeStaticMethod(clazz,methodName,types,params);
        } catch (Exception e) {
        }
        return null;
    }

}
