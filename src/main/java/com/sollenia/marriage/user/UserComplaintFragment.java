/*
 * Lets the user report another member. The user picks a reason, types a description with its
 * length counted against 120, and attaches one photo chosen through ChoosePhotoDialog. The title
 * bar's submit action checks that photo, text and reason are all present before starting a load.
 * onProcess then posts them with the reported userId to user/userComplaint, and onGet shows a
 * success toast and closes the page. picturePath and reason carry the picker results to the
 * request.
 */
package com.sollenia.marriage.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MediaUploadItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.modules.ChoosePhotoDialog;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserComplaintFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.et_edit)
    EditText contentEdit;

    @AttachViewId(R.id.iv_image)
    ImageView imageView;

    @AttachViewId(R.id.iv_delete)
    ImageView deleteView;

    @AttachViewId(R.id.tv_complaint)
    TextView complaintView;

    @AttachViewId(R.id.tv_number)
    TextView numberView;

    /**
     * Local path of the chosen image, sent as the picture parameter. It is set in onPhotosSelected
     * and emptied by the delete button, and an empty path blocks submission.
     */
    private String picturePath;

    /**
     * Label of the selected report reason, sent as it stands; null until the picker returns a
     * choice.
     */
    private String reason;

    private String userId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The member being reported. The page must be opened with arguments, because getArguments
        // is used without a check.
        userId = getArguments().getString("userId");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_user_complaint, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Runs for whatever result is delivered; the toast is shown and the page then closes
        // itself.
        ToastUtils.showShort(getActivity(), "举报成功");
        finish();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        String url = OnlineService.buildUrl("user/userComplaint");
        ArrayList<KeyValuePair> pairs = getParams();
        pairs.add(new KeyValuePair("userId", userId));
        pairs.add(new KeyValuePair("reason", reason));
        // The memo is read from the edit field when the request is built, not stored earlier.
        pairs.add(new KeyValuePair("memo", contentEdit.getText().toString()));
        pairs.add(new KeyValuePair("picture", picturePath));
        BaseObject info = new DataAcquirer<BaseObject>()
                .post(url, pairs, new BaseObject());
        return info;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getTitleBar().setTitle("举报");
        getTitleBar().setRightText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order photo, content, reason. The first missing one shows its
                // toast and stops, and only when all three pass does loadDefaultData(2) start the
                // request.
                UIUtils.hideInputMethod(getActivity());
                if (TextUtils.isEmpty(picturePath)) {
                    ToastUtils.showShort(getActivity(), "请上传图片证明");
                    return;
                }

                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    ToastUtils.showShort(getActivity(), "请输入举报内容");
                    return;
                }

                if (TextUtils.isEmpty(reason)) {
                    ToastUtils.showShort(getActivity(), "请选择举报类型");
                    return;
                }

                loadDefaultData(2);
            }
        });
        complaintView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the current text length, so 35 characters reads "35/120".
                numberView.setText(s.toString().length() + "/120");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Single-choice picker over PickerUtils.getReportReasons(). Only onSingleSelected acts: it
     * stores the chosen label as reason and shows it in the complaint row.
     */
    private void showReasonPicker() {
        DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getReportReasons(),
                0, "", 0, new DialogUtils.OnPickerSelectListener() {
                    @Override
                    public void onDateSelected(int type, Date date) {

                    }

                    @Override
                    public void onSingleSelected(int type, int pos, String optionStr) {
                        reason = optionStr;
                        complaintView.setText(reason);
                    }

                    @Override
                    public void onOptionsSelected(int type, int options1, int options2, int options3, String optionStr1, String optionStr2, String optionStr3) {

                    }

                    @Override
                    public void onSectionSelected(int type, int optionStr1, int optionStr2) {

                    }
                }).show(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image:
                UIUtils.hideInputMethod(getActivity());
                choosePhoto();
                break;
            case R.id.iv_delete:
                // Restores the placeholder image and empties the path, so submit is blocked again.
                // The delete button hides itself until a new photo is picked.
                imageView.setImageResource(R.drawable.icon_auth_uploader);
                picturePath = "";
                deleteView.setVisibility(View.GONE);
                break;
            case R.id.tv_complaint:
                UIUtils.hideInputMethod(getActivity());
                showReasonPicker();
                break;
        }
    }

    /**
     * Only onPhotosSelected acts. The first returned path becomes picturePath and is previewed
     * with the placeholder as a fallback, and a null or empty list leaves the current photo
     * unchanged.
     */
    private void choosePhoto() {
        ChoosePhotoDialog dialogFragment = (ChoosePhotoDialog) DialogUtils.createUploadPhotoDialog(getActivity(), 2,
                1, new DialogUtils.OnUploadPhotoListener() {
                    @Override
                    public void onPhotoUploaded(MediaUploadItem item) {

                    }

                    @Override
                    public void onPhotosSelected(List<String> items) {
                        if (items != null && items.size() > 0) {
                            picturePath = items.get(0);
                            ImageFetcher.getInstance().display(picturePath, imageView, R.drawable.icon_auth_uploader);
                            deleteView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        dialogFragment.show(this);
    }
}
