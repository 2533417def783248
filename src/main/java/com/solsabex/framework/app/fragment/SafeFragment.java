/*
 * Support-library Fragment adding only DEBUG, one static flag, false by default.
 */
package com.solsabex.framework.app.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有fragment的根：DEBUG关闭时，后台任务中的异常按失败处理，不让应用崩溃
 */
public class SafeFragment extends Fragment {

    public static boolean DEBUG = false;
}
