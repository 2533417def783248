/*
 * Declares the registration of ActionInterceptor hooks for action events.
 */
package com.solsabex.framework.service.action;

/**
 * action事件服务
 */
public interface ActionService {

    void addActionInterceptor(ActionInterceptor interceptor);
}
