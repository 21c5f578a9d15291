/*
 * Marks a method parameter at runtime so reflection can read it; value is optional and defaults to
 * empty.
 */
package com.lib.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 这个注解标识的是请求地址：URL
 */

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface URL {
    String value() default "";
}
