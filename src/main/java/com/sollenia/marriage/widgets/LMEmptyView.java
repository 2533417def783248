/*
 * Empty-state view with a message and an optional reload button. Both show methods post to the UI
 * thread, hide the owning fragment's loading view, and then show this view with the text; reset
 * leaves the view unchanged.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsabex.framework.app.widget.CommonEmptyView;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;

public class LMEmptyView extends CommonEmptyView {
    TextView emptyText;
    Button reloadButton;

    public LMEmptyView(Context context) {
        super(context);

        // Only the one-argument constructor exists, so the layout is always inflated here.
        View root = View.inflate(getContext(), R.layout.layout_empty, this);
        emptyText = (TextView) root.findViewById(R.id.empty_text);
        reloadButton = (Button) root.findViewById(R.id.reload);
    }

    @Override
    public void showEmpty(final String type, final String text) {
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                getBaseUIFragment().getLoadingView().clearAnimation();
                getBaseUIFragment().getLoadingView().setVisibility(View.GONE);
                setVisibility(VISIBLE);
                emptyText.setText(text);
            }
        });
    }

    public void showEmptyWithAction(final String text, final OnClickListener action) {
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                getBaseUIFragment().getLoadingView().clearAnimation();
                getBaseUIFragment().getLoadingView().setVisibility(View.GONE);
                setVisibility(VISIBLE);
                emptyText.setText(text);
                // A null action leaves the button as it was, so a button shown by an earlier call
                // stays visible with its old listener.
                if (action != null) {
                    reloadButton.setVisibility(VISIBLE);
                    reloadButton.setOnClickListener(action);
                }
            }
        });
    }

    @Override
    public void reset() {
    }
}
