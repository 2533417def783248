/*
 * Callback that receives a result Bundle together with an isFinish flag.
 */
package com.solsabex.framework.app.fragment;

import android.os.Bundle;

public interface SceneResultListener {

    void onSceneResult(boolean isFinish, Bundle result);
}
