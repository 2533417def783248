package com.solsabex.framework.service.web;

/**
 * Webview的事件服务
 */
public class WebEventServiceImpl {
}
