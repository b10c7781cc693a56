/*
 * Runtime-retained annotation for methods that carries one required string value, readable by
 * reflection.
 */
package com.syrerix.home.base;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DynamicBaseUrl {
    String value();
}
