/*
 * Marks a type or field, readable by reflection at runtime, with a converter class and a
 * null-safety flag that defaults to true.
 */
package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface TypeConverter {
    Class value();

    boolean nullSafe() default true;
}
