/*
 * Declares adding bus status listeners and binding the player service.
 */
package com.solsabex.framework.service.bus;

/**
 * 总线服务：连接播放服务，把它的事件分发给监听者
 */
public interface BusService {

    void addStatusListener(IBusServiceStatusListener listener);

    void bindPlayer();
}
