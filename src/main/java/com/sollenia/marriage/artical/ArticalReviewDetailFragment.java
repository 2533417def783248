/*
 * Fragment that adds nothing to UIFragment except turning sliding on when it is created.
 */
package com.sollenia.marriage.artical;

import android.os.Bundle;

import com.sollenia.marriage.main.UIFragment;

public class ArticalReviewDetailFragment extends UIFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }
}
