/*
 * Shows up to three adapter cards stacked, each deeper one smaller and lower, and lets the top
 * card be dragged or thrown off to the left or right. showingIndex is the adapter position of the
 * top card. Every change to it rebuilds the whole stack from the adapter through buildCards, which
 * also reports the new top card. A throw, by touch or by slideCard, animates the card off-screen,
 * then advances showingIndex, rebuilds the stack and notifies the listener. A drag shorter than a
 * third of the width animates back. While an animation runs, touches and slideCard are ignored.
 */
package com.sollenia.marriage.widgets.swipecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A stack of cards; the top card is swiped left or right by hand or by slideCard, and the next
 * one comes up.
 */
public class SwipeCardsView extends FrameLayout {

    public enum SlideType {
        NONE, LEFT, RIGHT
    }

    /**
     * Callbacks of the stack. Some events go by two names: onCardShow and onCardSelected,
     * onCardVanish and onCardSwiped, onSwipeProgress and onCardSliding; override either.
     */
    public abstract static class CardsSlideListener {

        /**
         * The default forwards to the second name, so a subclass overriding either method receives
         * the event. The same pattern holds for onCardVanish and onSwipeProgress.
         */
        public void onCardShow(int index) {
            onCardSelected(index);
        }

        public void onCardSelected(int index) {
        }

        public void onCardVanish(int index, SlideType type) {
            onCardSwiped(index, type);
        }

        public void onCardSwiped(int index, SlideType type) {
        }

        public void onSwipeProgress(SlideType type, float progress) {
            onCardSliding(type, progress);
        }

        public void onCardSliding(SlideType type, float progress) {
        }

        public void onSwipeCancel() {
        }

        /**
         * Fewer than the visible number of cards are left.
         */
        public void onStackLow() {
        }

        public void onCardsEmpty() {
        }

        public void onCardsReset() {
        }

        public void onCardClick(View card, int index) {
        }
    }

    private static final int VISIBLE_CARDS = 3;
    private static final long ANIM_MILLIS = 250;

    private BaseCardAdapter adapter;
    private CardsSlideListener listener;
    /**
     * The adapter position of the top card. It equals the item count once every card has been
     * thrown.
     */
    private int showingIndex;
    private boolean swipeEnabled = true;
    private boolean animating;
    private View topCard;
    private float downX, downY;
    private boolean dragging;
    /**
     * The distance in pixels a finger must move before a touch counts as a drag rather than a
     * click.
     */
    private final int touchSlop;

    public SwipeCardsView(Context context) {
        this(context, null);
    }

    public SwipeCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCardsSlideListener(CardsSlideListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BaseCardAdapter adapter) {
        this.adapter = adapter;
        // A new adapter starts again at its first item. buildCards reports onCardShow before
        // onCardsReset is sent.
        showingIndex = 0;
        buildCards();
        if (listener != null) {
            listener.onCardsReset();
        }
    }

    /**
     * The adapter got more items; the cards already on the stack stay.
     */
    public void notifyDatasetChanged(int oldCount) {
        if (adapter == null) {
            return;
        }
        // When every old card has been thrown, showingIndex equals oldCount, so the rebuild starts
        // at the first new item. A larger index is pulled back to oldCount.
        if (showingIndex > oldCount) {
            showingIndex = oldCount;
        }
        buildCards();
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public void setSlideEnabled(boolean enabled) {
        setSwipeEnabled(enabled);
    }

    /**
     * Throws the top card out to the given side, as a swipe would.
     */
    public void slideCard(SlideType type) {
        // The call is ignored when there is no card, while an animation runs, or for NONE.
        if (topCard == null || animating || type == SlideType.NONE) {
            return;
        }
        vanish(type);
    }

    private void buildCards() {
        removeAllViews();
        topCard = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // The index of the deepest card shown. With showingIndex 5 and 6 items, min(8, 6) - 1 = 5
        // gives one card. With 20 items it is 7, giving cards 7, 6 and 5.
        int last = Math.min(showingIndex + VISIBLE_CARDS, count) - 1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // the deepest card first, so the showing one ends up on top
        for (int i = last; i >= showingIndex; i--) {
            // Passing this as the parent without attaching lets the layout's FrameLayout
            // parameters apply when the card is added below.
            View card = inflater.inflate(adapter.getLayoutId(), this, false);
            adapter.bindView(i, card);
            // Each level down shrinks the card by 5% and lowers it by 10 dp. The card at depth 2
            // is scaled to 0.9 and moved down 20 dp.
            int depth = i - showingIndex;
            card.setScaleX(1f - depth * 0.05f);
            card.setScaleY(1f - depth * 0.05f);
            card.setTranslationY(depth * getResources().getDisplayMetrics().density * 10);
            addView(card);
            // The loop ends at showingIndex, and FrameLayout draws later children on top, so the
            // last card added is the top card.
            topCard = card;
        }
        // This fires on every rebuild that leaves a card on top, including after
        // notifyDatasetChanged, so the same index can be reported more than once.
        if (topCard != null && listener != null) {
            listener.onCardShow(showingIndex);
        }
    }

    private void vanish(final SlideType type) {
        // The index is captured before the animation so the end action knows which card left.
        final int index = showingIndex;
        // Before layout the width is 0, so the screen width is used to size the throw.
        float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        animating = true;
        // Moving 1.5 widths sideways takes the card fully off the view, and it tilts 20 degrees
        // toward the side it leaves.
        topCard.animate().translationX(type == SlideType.LEFT ? -width * 1.5f : width * 1.5f)
                .rotation(type == SlideType.LEFT ? -20 : 20).setDuration(ANIM_MILLIS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        // The stack is rebuilt before the listener runs, so the callbacks see the
                        // new top card.
                        showingIndex = index + 1;
                        buildCards();
                        if (listener == null) {
                            return;
                        }
                        listener.onCardVanish(index, type);
                        // Cards still to show. With 10 items and showingIndex 8, 2 are left, which
                        // is below 3, so onStackLow fires. At showingIndex 10, onCardsEmpty fires.
                        // onStackLow repeats after each throw while the count stays low.
                        int left = adapter.getCount() - showingIndex;
                        if (left <= 0) {
                            listener.onCardsEmpty();
                        } else if (left < VISIBLE_CARDS) {
                            listener.onStackLow();
                        }
                    }
                }).start();
    }

    private void moveBack() {
        animating = true;
        // translationY is reset as well because a drag moves the card on both axes. The stack is
        // not rebuilt.
        topCard.animate().translationX(0).translationY(0).rotation(0).setDuration(ANIM_MILLIS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                    }
                }).start();
        if (listener != null) {
            listener.onSwipeCancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every gesture is taken from the children while a card is on top and nothing animates.
        // Taps therefore reach the listener through onCardClick rather than the card's own views.
        return topCard != null && !animating;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (topCard == null || animating) {
            return false;
        }
        // dx and dy are measured from the last ACTION_DOWN. They are computed for every event but
        // are not used for DOWN itself.
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    // Past the slop, dragging becomes whatever swipeEnabled says. With swiping off
                    // it stays false, and the check repeats on each move.
                    dragging = swipeEnabled;
                }
                if (dragging) {
                    topCard.setTranslationX(dx);
                    topCard.setTranslationY(dy);
                    // Rotation is proportional to the drag: a full view width gives 20 degrees.
                    topCard.setRotation(dx / Math.max(1, getWidth()) * 20);
                    if (listener != null) {
                        // Progress is measured against a third of the width. On a 900 px view the
                        // threshold is 300, so dx = -150 reports LEFT at 0.5, and progress is
                        // capped at 1.
                        listener.onSwipeProgress(dx < 0 ? SlideType.LEFT : SlideType.RIGHT,
                                Math.min(1f, Math.abs(dx) / threshold()));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Released beyond a third of the width, the card is thrown to the side it was
                    // dragged toward; a shorter drag is returned.
                    if (Math.abs(dx) > threshold()) {
                        vanish(dx < 0 ? SlideType.LEFT : SlideType.RIGHT);
                    } else {
                        moveBack();
                    }
                } else if (Math.hypot(dx, dy) <= touchSlop && listener != null) {
                    listener.onCardClick(topCard, showingIndex);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag puts the card back, as a short release would.
                if (dragging) {
                    moveBack();
                }
                dragging = false;
                return true;
        }
        return false;
    }

    private float threshold() {
        // The width is treated as at least 1 pixel before layout, which gives a threshold of 1/3
        // pixel.
        return Math.max(1, getWidth()) / 3f;
    }
}
