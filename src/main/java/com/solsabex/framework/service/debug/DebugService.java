/*
 * Declares showing a debug message string.
 */
package com.solsabex.framework.service.debug;

/**
 * 调试信息展示服务（debug_service）
 */
public interface DebugService {

    void showMessage(String message);
}
