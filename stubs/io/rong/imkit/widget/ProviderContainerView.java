// Stand-in for RongCloud IM written for this project: holds the view a provider draws for a row,
// one view per provider, and places it left, right or in the middle.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.HashMap;
import java.util.Map;

public class ProviderContainerView extends FrameLayout {
    private final Map<IContainerItemProvider, View> views = new HashMap<>();

    public ProviderContainerView(Context context) {
        super(context);
    }

    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the provider's view (made on first use) and hides the others'. */
    public View inflate(IContainerItemProvider provider) {
        View view = views.get(provider);
        if (view == null) {
            view = provider.newView(getContext(), this);
            views.put(provider, view);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (View other : views.values()) {
            other.setVisibility(other == view ? VISIBLE : GONE);
        }
        return view;
    }

    public void containerViewLeft() {
        place(Gravity.START, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    public void containerViewRight() {
        place(Gravity.END, RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    public void containerViewCenter() {
        place(Gravity.CENTER_HORIZONTAL, RelativeLayout.CENTER_HORIZONTAL);
    }

    private void place(int gravity, int relativeRule) {
        for (int i = 0; i < getChildCount(); i++) {
            ((LayoutParams) getChildAt(i).getLayoutParams()).gravity = gravity;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = gravity;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relative = (RelativeLayout.LayoutParams) params;
            relative.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relative.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relative.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            relative.addRule(relativeRule);
        }
        if (getParent() instanceof LinearLayout) {
            ((LinearLayout) getParent()).setGravity(gravity);
        }
        requestLayout();
    }
}
