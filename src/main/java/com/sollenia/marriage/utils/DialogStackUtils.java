package com.sollenia.marriage.utils;

import android.content.Intent;

import com.solsabex.framework.utils.MsgCenter;
import com.sollenia.marriage.modules.BaseDialogFragment;

import java.util.TreeMap;

/**
 * The queue of dialogs waiting to be shown on the main screen, one per priority level; level 1
 * comes first. MainFragment shows the first one on ActionUtils.dialogShowAction.
 */
public class DialogStackUtils {

    public static final int priorityLevel1 = 1;
    public static final int priorityLevel2 = 2;
    public static final int priorityLevel3 = 3;
    public static final int priorityLevel4 = 4;
    public static final int priorityLevel5 = 5;

    private static DialogStackUtils instance;

    private TreeMap<Integer, BaseDialogFragment> dialogs = new TreeMap<Integer, BaseDialogFragment>();

    public static synchronized DialogStackUtils getInstance() {
        if (instance == null) {
            instance = new DialogStackUtils();
        }
        return instance;
    }

    public synchronized void addDialog(int priority, BaseDialogFragment dialog) {
        dialogs.put(priority, dialog);
    }

    /**
     * @return the level of the first dialog to show, or -1 when none waits
     */
    public synchronized int getHighestPriority() {
        return dialogs.isEmpty() ? -1 : dialogs.firstKey();
    }

    public synchronized BaseDialogFragment getDialog(int priority) {
        return dialogs.get(priority);
    }

    public synchronized void removeDialog(int priority) {
        dialogs.remove(priority);
    }

    public synchronized int getDialogCount() {
        return dialogs.size();
    }

    /**
     * Called after each step of the start-up dialogs: asks the main screen to show the next
     * queued dialog, if any.
     */
    public void showSwipeUserGuide() {
        if (getDialogCount() > 0) {
            MsgCenter.sendLocalBroadcast(new Intent(ActionUtils.dialogShowAction));
        }
    }
}
