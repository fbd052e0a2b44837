package cn.zytec.java.utils;

import java.lang.reflect.Field;

public class ReflectUtil {

	/**
	 * The member class of outer with the given simple name, or null if there is none.
	 */
	public static Class<?> getInnerClass(Class<?> outer, String name) {
		for (Class<?> inner : outer.getDeclaredClasses()) {
			if (inner.getSimpleName().equals(name)) {
				return inner;
			}
		}
		return null;
	}

	/**
	 * The value of a static field of clazz, read even if it is not public.
	 */
	public static Object getFieldValue(Class<?> clazz, String name) throws NoSuchFieldException, IllegalAccessException {
		Field field = clazz.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
