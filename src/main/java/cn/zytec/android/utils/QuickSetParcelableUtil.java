package cn.zytec.android.utils;

import android.os.Parcel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads an object's own declared non-static fields to and from a Parcel by reflection.
 * Inherited fields are not handled: callers write them by hand after this. Fields whose type is
 * one of skipFieldTypes (or a subtype) are left out; write and read must be given the same types.
 * Enums go as their ordinal (-1 for null); everything else goes through Parcel.writeValue, which
 * covers primitives and their boxes, String, nested Parcelables, Lists of those, and null.
 */
public class QuickSetParcelableUtil {

	public static void write(Parcel dest, Object obj, Class<?>... skipFieldTypes) {
		try {
			for (Field field : getFields(obj.getClass(), skipFieldTypes)) {
				Object value = field.get(obj);
				if (field.getType().isEnum()) {
					dest.writeInt(value == null ? -1 : ((Enum<?>) value).ordinal());
				} else {
					dest.writeValue(value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates the object with its no-arg constructor (which may be private), then fills the
	 * fields in the order write() wrote them.
	 */
	public static <T> T read(Parcel source, Class<T> clazz, Class<?>... skipFieldTypes) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T obj = constructor.newInstance();
			for (Field field : getFields(clazz, skipFieldTypes)) {
				if (field.getType().isEnum()) {
					int ordinal = source.readInt();
					field.set(obj, ordinal < 0 ? null : field.getType().getEnumConstants()[ordinal]);
				} else {
					field.set(obj, source.readValue(clazz.getClassLoader()));
				}
			}
			return obj;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static List<Field> getFields(Class<?> clazz, Class<?>... skipFieldTypes) {
		List<Field> fields = new ArrayList<Field>();
		outer: for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			for (Class<?> skip : skipFieldTypes) {
				if (skip.isAssignableFrom(field.getType())) {
					continue outer;
				}
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}
}
