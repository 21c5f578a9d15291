/*
 * Parameter annotation kept at runtime; its NONE (0) and AES (1) constants are the two encryption
 * modes that code reading it can compare against.
 */
package com.lib.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 是否使用AES加密
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Encrypt {

    int NONE = 0;
    int AES = 1;
}
