/*
 * Tags a page class with a scene id, so the page receives local broadcasts sent for that id.
 */
package com.solsabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 场景id：notifyFriendsDataChange通知到的目标fragment
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Scene {
    String value();
}
