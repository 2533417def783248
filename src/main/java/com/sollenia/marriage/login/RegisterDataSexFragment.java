/*
 * Lets the user pick a gender by tapping one of two labels. Each tap marks that label as selected,
 * unmarks the other one, and stores the choice as a "sex" pair, with 1 for the male label and 2
 * for the female label. Nothing is stored until the first tap.
 */
package com.sollenia.marriage.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.sollenia.marriage.R;
import com.sollenia.marriage.utils.UMengUtils;

public class RegisterDataSexFragment extends RegisterBaseDataFragment {

    @AttachViewId(R.id.tv_sex_male)
    TextView maleView;
    @AttachViewId(R.id.tv_sex_female)
    TextView femaleView;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View mainView = View.inflate(getActivity(), R.layout.layout_register_sex, null);
        return mainView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The male label sends code 1.
                selectSex(1);
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The female label sends code 2.
                selectSex(2);
            }
        });

        UMengUtils.onEvent("client_Marryu99_DataPage_Sex_view");
    }

    private void selectSex(int sex) {
        // Any value other than 1 falls into the female branch.
        if (sex == 1) {
            femaleView.setSelected(false);
            maleView.setSelected(true);
        } else {
            femaleView.setSelected(true);
            maleView.setSelected(false);
        }
        // Stores the code as text, matching how the other pages store their values.
        addPair(new KeyValuePair("sex", String.valueOf(sex)));
    }
}
