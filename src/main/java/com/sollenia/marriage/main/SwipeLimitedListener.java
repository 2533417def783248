/*
 * Maps the four swipe directions of the limited-swipe dialog to actions on the fragment field.
 * Left opens profile completion, right broadcasts tab 4, up opens identity or video auth (or, once
 * authed, the VIP payment dialog), and down spends coins through EXCHANGE_USER. The fragment field
 * must be set before any callback runs.
 */
package com.sollenia.marriage.main;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.profile.IdentityAuthFragment;
import com.sollenia.marriage.profile.PerfectInfoFragment;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.DialogUtils;

class SwipeLimitedListener implements DialogUtils.OnSwipeLimitedListener {
    @Override
    public void onSwipeLeft() {
        fragment.showFragment(BaseUIFragment.newFragment(fragment.getActivity(), PerfectInfoFragment.class));
    }

    @Override
    public void onSwipeRight() {
        ActionUtils.broadcastTab(4);
    }

    @Override
    public void onSwipeUp() {
        if (!fragment.isAuth()) {
            if (fragment.getUserItem().detailInfo.vipType == 0) {
                fragment.showFragment(BaseUIFragment.newFragment(fragment.getActivity(), IdentityAuthFragment.class));
            } else {
                fragment.showVideoAuthFragment();
            }
        } else if (!fragment.isVip()) {
            // Unlike the other callbacks, the VIP payment dialog is posted 200 ms later rather
            // than shown at once.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.showVipPayDialog("", 0);
                }
            }, 200);
        }
    }

    @Override
    public void onSwipeDown() {
        fragment.loadData(MainSwipeFragment.EXCHANGE_USER, 2);
    }

    /**
     * Package-private and never assigned in this class, so it must be set before the dialog
     * delivers a swipe.
     */
    MainSwipeFragment fragment;

}
