// Stand-in for PickerView's OnOptionsSelectListener (not served): the confirmed option positions.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
