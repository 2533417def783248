package com.solsabex.framework.service.network;

/**
 * 网络状态观察服务
 */
public class NetworkObserverImpl {
}
