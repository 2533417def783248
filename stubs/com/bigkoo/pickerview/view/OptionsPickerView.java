// Stand-in for PickerView's OptionsPickerView (not served): up to three linked option wheels
// (e.g. province, city, district) under a top bar.
package com.bigkoo.pickerview.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView wheel1;
    private final WheelView wheel2;
    private final WheelView wheel3;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        contentContainer.addView(createTopBar(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = createWheel();
        wheel2 = createWheel();
        wheel3 = createWheel();
        for (WheelView wheel : new WheelView[]{wheel1, wheel2, wheel3}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        contentContainer.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Unlike the library, which by default keeps the second wheel's previous position
                // when the first wheel changes (capped at the new list's last item), this stub
                // restarts the second and third wheels at their first item, because setAdapter
                // resets each wheel to 0.
                fillSecond(index);
            }
        });
        wheel2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fillThird(wheel1.getCurrentItem(), index);
            }
        });
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        wheel1.setAdapter(new ArrayWheelAdapter<T>(options1Items));
        fillSecond(0);
    }

    private void fillSecond(int index1) {
        boolean has = options2Items != null && index1 < options2Items.size();
        wheel2.setAdapter(new ArrayWheelAdapter<T>(has ? options2Items.get(index1) : null));
        wheel2.setVisibility(options2Items == null ? ViewGroup.GONE : ViewGroup.VISIBLE);
        fillThird(index1, 0);
    }

    private void fillThird(int index1, int index2) {
        List<T> items = null;
        if (options3Items != null && index1 < options3Items.size() && index2 < options3Items.get(index1).size()) {
            items = options3Items.get(index1).get(index2);
        }
        wheel3.setAdapter(new ArrayWheelAdapter<T>(items));
        wheel3.setVisibility(options3Items == null ? ViewGroup.GONE : ViewGroup.VISIBLE);
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(),
                    wheel3.getCurrentItem(), clickView);
        }
    }
}
