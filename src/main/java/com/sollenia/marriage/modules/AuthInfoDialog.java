/*
 * Dialog that shows one verification record. onCreateImpl reads the "type" and "auth" arguments,
 * and onViewCreatedImpl binds them, choosing a header image, a title and a detail line by type. A
 * tap on the dialog's view or outside it closes the dialog.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.Authentication;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.utils.StringUtils;

public class AuthInfoDialog extends BaseDialogFragment {

    @AttachViewId(R.id.tv_auth_desc)
    TextView descView;
    @AttachViewId(R.id.tv_auth_type)
    TextView typeView;
    @AttachViewId(R.id.iv_auth_header)
    ImageView headerView;
    @AttachViewId(R.id.tv_auth_time)
    TextView timeView;

    /**
     * Any value other than 2 to 5 leaves the header image unchanged and the type and detail texts
     * empty, while the time line is still filled.
     */
    private int authType;
    private Authentication authentication;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        authType = getArguments().getInt("type");
        authentication = (Authentication) getArguments().getSerializable("auth");
    }

    /**
     * Fills header, type and detail from authType, then always sets the time text from
     * authentication.updateTime, so authentication must be non-null for every type.
     */
    private void bindAuthInfo() {
        String type = "";
        String desc = "";
        switch (authType) {
            case 2://房产认证
                headerView.setImageResource(R.drawable.bg_auth_home_header);
                type = "通过房产认证";
                // A numeric houseCityId is treated as a code and resolved to a name; any other value
                // is shown as is.
                if (StringUtils.isNumeric(authentication.houseCityId)) {
                    desc = "房产:" + PickerUtils.getInstance().getFullCityName(String.valueOf(authentication.houseCityId));
                } else {
                    desc = "房产:" + authentication.houseCityId;
                }

                break;
            case 3://车产认证
                headerView.setImageResource(R.drawable.bg_car_auth_header);
                desc = "车辆:" + authentication.carBrand;
                type = "通过车产认证";
                break;
            case 4://实人认证
                headerView.setImageResource(R.drawable.bg_real_auth_header);
                type = "通过真人认证";
                // This type has no detail line, so the description view is hidden and desc stays
                // empty.
                descView.setVisibility(View.GONE);
                break;
            case 5://教育认证
                headerView.setImageResource(R.drawable.bg_edu_auth_header);
                type = "通过教育认证";
                // education is used directly as an index into getEducationOptions(); for example,
                // education 3 shows the entry at index 3, with the school on a second line, while
                // 0 or less leaves the detail empty.
                if (authentication.education > 0) {
                    desc = "学历:"+ PickerUtils.getEducationOptions().get(authentication.education) +
                            "\n学校:" + authentication.school;
                }
                break;
            default:
                break;
        }

        timeView.setText("审核时间：" + authentication.updateTime);
        descView.setText(desc);
        typeView.setText(type);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        bindAuthInfo();
        // Touching outside cancels the dialog, and the click listener below dismisses it on a tap
        // on its own view.
        setCanceledOnTouchOutside(true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
