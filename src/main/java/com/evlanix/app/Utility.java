/*
 * Calls a public method by name through reflection, using the first method whose parameter list
 * accepts the given arguments.
 */
package com.evlanix.app;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utility {

	/**
	 * Calls the public method of that name whose parameters take the arguments (boxed values
	 * fit primitive parameters). What the method throws is thrown as it is.
	 */
	public static Object callObjectMethod(Object target, String method, Object... args) throws Throwable {
		if (args == null) {
			args = new Object[0];
		}
		// getMethods includes inherited public methods; when several overloads fit, the first one
		// in its order wins.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && fits(m.getParameterTypes(), args)) {
				try {
					m.setAccessible(true);
					return m.invoke(target, args);
				} catch (InvocationTargetException e) {
					// Unwraps the reflection wrapper so the caller sees the method's own
					// exception.
					throw e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + method);
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i].isPrimitive() ? box(types[i]) : types[i];
			// A null argument fits any reference parameter but no primitive one. Otherwise the
			// boxed type must hold the argument, so Integer 5 fits an int parameter but Long 5L
			// does not, since no widening is done.
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> primitive) {
		if (primitive == int.class) return Integer.class;
		if (primitive == long.class) return Long.class;
		if (primitive == boolean.class) return Boolean.class;
		if (primitive == double.class) return Double.class;
		if (primitive == float.class) return Float.class;
		if (primitive == short.class) return Short.class;
		if (primitive == byte.class) return Byte.class;
		// Parameter types are never void, so char is the only primitive left at this point.
		return Character.class;
	}
}
