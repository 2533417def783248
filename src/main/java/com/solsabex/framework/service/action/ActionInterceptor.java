/*
 * Declares a hook that gets an action name with its Bundle extras and reports whether it consumed
 * them.
 */
package com.solsabex.framework.service.action;

import android.os.Bundle;

public interface ActionInterceptor {

    /**
     * @return true时不再交给后面的拦截器
     */
    boolean intercept(String action, Bundle extra);
}
