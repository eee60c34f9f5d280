/*
 * Answers whether the current thread's call stack runs through a named method of a given class or
 * one of its superclasses, by scanning Thread.getStackTrace. It also checks reflectively whether a
 * class has a public method of a given name.
 */
package com.sybero.util;

public class AOPUtils {

	public static boolean isCFlow(final Class type, final String... method) {
		return findCFlow(type, method);
	}

	public static boolean isCFlow(final Class type, final String method) {
		return isCFlow(type, new String[] {method});
	}

	/**
	 * True when type has a public method, declared or inherited, of that name.
	 */
	public static boolean isSupported(final Class type, final String method) {
		for (java.lang.reflect.Method m : type.getMethods()) {
			if (m.getName().equals(method)) {
				return true;
			}
		}
		return false;
	}

	private AOPUtils() {
	}

	/**
	 * Returns the first frame, the innermost one, whose method name matches. Only that frame's
	 * class is tested, so an outer frame with the same name is never considered.
	 */
	private static StackTraceElement findMethod(final String methodName, final StackTraceElement[] elements) {
		StackTraceElement element = null;
		for (int i = 0; (i < elements.length) && (element == null); ++i) {
			StackTraceElement lisf = elements[i];
			if (lisf.getMethodName().equals(methodName)) {
				element = lisf;
			}
		}
		return element;
	}

	/**
	 * The match is a substring test on each class name up the superclass chain. Nested classes
	 * such as Foo$1 therefore match Foo.
	 */
	private static boolean findClass(final StackTraceElement element, final Class type) {
		boolean found = false;
		if (element != null) {
			String className = element.getClassName();
			for (Class cls = type; (cls != null) && !found; cls = cls.getSuperclass()) {
				found = className.contains(cls.getName());
			}
		}
		return found;
	}

	private static boolean findCFlow(final Class type, final String... method) {
		final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Names are tried in order and the first match wins; an empty array gives false.
		for (String methodName : method) {
			StackTraceElement element = findMethod(methodName, stack);
			if (findClass(element, type)) {
				return true;
			}
		}

		return false;
	}
}
