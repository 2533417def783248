/*
 * Presents a real-person verification screen with a single button. A tap builds IDCodeAuthFragment
 * through BaseUIFragment.newFragment with the current activity, shows it, and then calls finish on
 * this fragment, so verification goes on in the ID-code screen.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;

public class VideoAuthFragment extends UIFragment {
    @AttachViewId(R.id.btn_auth)
    TextView authButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The layout is inflated with getContext, while the click handler passes getActivity to
        // newFragment.
        return View.inflate(getContext(), R.layout.layout_video_auth, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("真人认证");

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(BaseUIFragment.newFragment(getActivity(), IDCodeAuthFragment.class));
                finish();
            }
        });
    }
}
