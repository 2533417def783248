/*
 * Flip-book animation that swaps the sprite texture's bitmap according to elapsed time. Frames are
 * played back to back, and the cycle loops because elapsed time wraps at the action's duration.
 */
package com.solsabex.framework.animation.action;

import android.graphics.Bitmap;

import com.solsabex.framework.animation.action.base.CIntervalAction;
import com.solsabex.framework.animation.sprite.CSprite;

import java.util.List;

public class CFrameAction extends CIntervalAction {

    private List<ActionFrame> frames;

    @Override
    public void update(float delta) {
        super.update(delta);
        if (!active) {
            return;
        }

        if (node == null || !(node instanceof CSprite) || ((CSprite) node).getTexture() == null) {
            return;
        }

        // A duration of zero would make the modulo below meaningless, so nothing is shown.
        if (frames == null || frames.isEmpty() || getDuration() <= 0) {
            return;
        }

        CSprite sp = (CSprite) node;

        float elapsed = getElapsed();
        // Wrapping elapsed time restarts the frame cycle on every pass of the duration.
        elapsed = elapsed % getDuration();

        // find the frame
        ActionFrame frame = null;
        int duration = 0;
        // Picks the last frame whose start time is before elapsed, e.g. two 100-unit frames with
        // elapsed 150 select the second and with elapsed 50 the first. At elapsed 0 no frame is
        // chosen and the bitmap stays as it is.
        for (int i = 0; i < frames.size(); i++) {
            ActionFrame f = frames.get(i);
            if (duration < elapsed) {
                duration += f.duration;
            } else {
                break;
            }

            frame = f;
        }

        if (frame != null) {
            sp.getTexture().setBitmap(frame.bitmap);
        }
    }

    protected CFrameAction() {
        super(0);
    }

    /**
     * Frame durations are added to a running start time, so they must be in the same units as the
     * elapsed time.
     */
    private class ActionFrame {
        public Bitmap bitmap;
        public int duration;
    }

}
