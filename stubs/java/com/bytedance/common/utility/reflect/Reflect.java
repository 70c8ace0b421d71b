package com.bytedance.common.utility.reflect;

/** Stand-in: calls a public method of an object by name and parameter types. */
public class Reflect {
    private final Object object;

    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    public Reflect call(String name, Class<?>[] types, Object[] args) {
        try {
            return on(object.getClass().getMethod(name, types).invoke(object, args));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
