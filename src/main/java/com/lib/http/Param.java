/*
 * Kept at runtime on method parameters, so the parameter name in value, empty by default, can be
 * read by reflection.
 */
package com.lib.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 这个注解标识的是接口方法的参数
 * 注解中的value：参数名称
 * 被注解的方法的参数：参数名所对应的值
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {
    String value() default "";
}
