/*
 * Builds the about screen. onCreateViewImpl inflates the layout, and onViewCreatedImpl sets the
 * title and writes the installed version name into the version label with a "v" prefix, so a
 * version name of 2.1.0 shows as "v2.1.0". It also wires two text links, each opening a
 * WebFragment inside this fragment stack through showFragment. onCreateImpl turns on sliding to
 * close the screen.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.VersionUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.main.WebFragment;
import com.sollenia.marriage.utils.OnlineService;

public class AboutFragment extends UIFragment {

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_about, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        getTitleBar().setTitle("关于");
        ((TextView) contentView.findViewById(R.id.version))
                .setText("v" + VersionUtils.getVersionName(getContext()));

        // This link opens the address from getPrivacyPolicyUrl, and the next one opens the address
        // from getUserPolicyUrl.
        contentView.findViewById(R.id.tv_agreement).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click builds a new WebFragment, so repeated taps each push their
                        // own page.
                        WebFragment fragment =
                                WebFragment.newInstance(getActivity(), OnlineService.getPrivacyPolicyUrl());
                        showFragment(fragment);
                    }
                }
        );
        contentView.findViewById(R.id.tv_user_agreement).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebFragment fragment =
                                WebFragment.newInstance(getActivity(), OnlineService.getUserPolicyUrl());
                        showFragment(fragment);
                    }
                }
        );
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }
}
