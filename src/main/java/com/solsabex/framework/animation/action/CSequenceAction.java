/*
 * Plays child actions one after another. Each update advances only the first child that is not
 * done, and the sequence turns inactive once every child is done.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CAction;
import com.solsabex.framework.animation.action.base.CIntervalAction;

/**
 * run actions in list one by one and finish this action.
 */
public class CSequenceAction extends CIntervalAction {

    private CAction[] actions;

    @Override
    public synchronized void update(float delta) {
        // This also advances the sequence's own elapsed time, and isDone becomes true once that
        // time reaches the duration.
        super.update(delta);

        if (actions == null || !active) {
            return;
        }

        CAction current = null;
        // Array order is playback order, and children that are already done are skipped.
        for (int i = 0; i < actions.length; i++) {
            if (!actions[i].isDone()) {
                current = actions[i];
                break;
            }
        }

        if (current != null) {
            current.update(delta);
        } else {
            // Clearing active is what makes isDone report completion.
            active = false;
        }

    }

    @Override
    public synchronized void reset() {
        // Resetting restarts every child and reactivates the sequence, so it can be replayed from
        // its first child.
        super.reset();

        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                actions[i].reset();
            }
        }

        active = true;
    }

    @Override
    public synchronized boolean isDone() {
        return super.isDone();
    }

    protected CSequenceAction() {
        super(0);
    }

}
