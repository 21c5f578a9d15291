/*
 * Method annotation kept at runtime, so reflection can read it when an interface method is
 * resolved; its value defaults to an empty string.
 */
package com.lib.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 这个注解用来标识接口中的方法是用来发POST请求的
 * 注解中的value：接口请求地址
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface POST {
    String value() default "";
}
