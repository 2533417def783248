package com.solsabex.framework.service.navigate.impl;

/**
 * 场景管理服务
 */
public class SceneManageImpl {
}
