/*
 * Shows the outcome of a payment: the boolean "success" argument picks the success or failure
 * icon, title and description for the three attached views.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.sollenia.marriage.R;

public class PayResultDialog extends BaseDialogFragment {

    @AttachViewId(R.id.iv_image)
    ImageView resultImage;

    @AttachViewId(R.id.tv_result)
    TextView resultTitle;

    @AttachViewId(R.id.tv_desc)
    TextView resultDesc;
    @Override
    public void onViewCreatedImpl(View mainView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(mainView, savedInstanceState);
        // Bundle.getBoolean returns false for a missing key, so a dialog opened without "success"
        // shows the failure texts.
        if (getArguments().getBoolean("success")) {
            resultImage.setImageResource(R.drawable.icon_pay_success);
            resultTitle.setText("支付成功");
            resultDesc.setText("感谢您对我们的信赖，蓝桥良缘将竭诚为您服务，为祝您找到人生的另一半而不断努力！");
        } else {
            resultImage.setImageResource(R.drawable.icon_pay_fail);
            resultTitle.setText("支付失败");
            resultDesc.setText("请关闭App重新支付，或联系客服查询支付失败原因，对您造成的不便深表歉意。");
        }
    }
}
