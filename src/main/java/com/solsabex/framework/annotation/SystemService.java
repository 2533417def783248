/*
 * Marks a field that BaseUIFragment fills when the page is created, using the service looked up
 * under the given name.
 */
package com.solsabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务注入：BaseUIFragment在onCreateImpl之前用getSystemService(value)赋值
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SystemService {
    String value();
}
