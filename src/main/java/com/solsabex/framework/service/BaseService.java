package com.solsabex.framework.service;

/**
 * 所有服务的基础接口
 */
public interface BaseService {

    /**
     * 释放服务持有的资源
     */
    default void releaseAll() {
    }
}
