package com.lib.base.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers.
 */
public class ReflectUtils {

    /**
     * The values of the class's static String fields, e.g. a table of method-name constants.
     */
    public static List<String> getStaticFieldValues(Class<?> clazz) {
        List<String> values = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            // Instance fields and fields of other types are skipped; a null constant is still
            // added.
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) continue;
            try {
                // Lets private constants be read as well.
                field.setAccessible(true);
                values.add((String) field.get(null));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return values;
    }
}
