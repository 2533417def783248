/*
 * Lists the enter animations NavigateActivity can play when a page's view appears.
 */
package com.solsabex.framework.app.fragment;

/**
 * 页面进入NavigateActivity时的动画
 */
public enum AnimType {
    ANIM_NONE, RIGHT_TO_LEFT, BOTTOM_TO_TOP
}
