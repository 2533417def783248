package com.solsabex.framework.service.event;

/**
 * 命令处理技术链服务
 */
public class EventChainServiceImpl {
}
