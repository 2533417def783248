/*
 * Keeps the activity and the parent page a fragment is linked to before, or without, being
 * attached, and offers a visibility hook for pager children.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;

/**
 * 可以作为ViewPager子页面的fragment：父页面通过setParent关联，通过setVisibleToUser通知可见性
 */
public class BaseSubFragment extends BaseFragment {

    private Activity parentActivity;
    private BaseUIFragment<?> parent;

    public void setParent(Activity activity, BaseUIFragment<?> parent) {
        this.parentActivity = activity;
        this.parent = parent;
    }

    public BaseUIFragment<?> getParent() {
        return parent;
    }

    protected Activity getParentActivity() {
        // The attached activity wins; the stored activity covers the time before attach or after
        // detach.
        return getActivity() != null ? getActivity() : parentActivity;
    }

    /**
     * 父页面切换子页面时通知可见性，子类覆盖
     */
    public void setVisibleToUser(boolean visible) {
    }
}
