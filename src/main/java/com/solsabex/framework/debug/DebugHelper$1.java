package com.solsabex.framework.debug;

import com.solsabex.framework.clientlog.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Serves as a proxy handler that logs the proxy's class, then forwards each call to target. If the
 * target throws, the handler rethrows that original exception instead of the reflective wrapper,
 * so callers see the same failure as a direct call.
 */
final class DebugHelper$1 implements InvocationHandler {

    Object target;

    @Override
    public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
        LogUtil.debug("DebugHelper", "===>>> onClick, proxy: " + object.getClass().getName());
        try {
            return method.invoke(target, objects);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

}
