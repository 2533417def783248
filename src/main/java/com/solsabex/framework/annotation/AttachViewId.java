/*
 * Marks a field that BaseUIFragment fills at runtime, by reflection, with the view found under the
 * given id.
 */
package com.solsabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注入：BaseUIFragment在onCreateViewImpl之后、onViewCreatedImpl之前用findViewById(value)赋值
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AttachViewId {
    int value();
}
