// Stand-in for RongCloud IM written for this project: told the unread total of its conversation types.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
