/*
 * Delayed task that shows the listener's fragment pay dialog with its title and type 0.
 */
package com.sollenia.marriage.main;

class VipPayDialogTask implements Runnable {
    final VipDialogListener listener;

    VipPayDialogTask(VipDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.uiFragment.showVipPayDialog(listener.title, 0);
    }
}
