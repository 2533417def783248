/*
 * Collects a head photo while the user completes their profile, then submits it. Tapping either
 * image view opens a one-photo chooser; its callback stores the picked path in headPhotoUrl and
 * shows it with rounded corners in headPhoto. The submit button refuses to go on until
 * headPhotoUrl is set, then calls loadDefaultData(2). onProcess posts that path to the
 * user/headPhotoAuthentication endpoint, and onGet reloads the user detail, broadcasts the edit
 * and closes the screen.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class LoginDetailHeadFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.iv_photo_head)
    ImageView headPhoto;
    /**
     * Stays null until the chooser returns a non-empty list; the submit branch of onClick tests it
     * with TextUtils.isEmpty.
     */
    private String headPhotoUrl;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_login_detail_photo, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("完善资料");
        // With the back button hidden, the right-hand skip text is the way off this screen without
        // uploading; it only calls finish and sends nothing.
        getTitleBar().setBackVisbile(false);
        getTitleBar().setRightText("跳过", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        view.findViewById(R.id.iv_head_uploader).setOnClickListener(this);
        view.findViewById(R.id.iv_photo_head).setOnClickListener(this);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);
        UMengUtils.onEvent("client_Marryu99_DataPage_HeadPic_view");
    }

    private void choosePhoto() {
        ChoosePhotoDialog dialog = (ChoosePhotoDialog) DialogUtils.createUploadPhotoDialog(getActivity(),
                1, 1, new DialogUtils.OnUploadPhotoListener() {
                    @Override
                    public void onPhotosSelected(List<String> photoUrlList) {
                        // Only the first selected path is used; a null or empty list keeps
                        // whatever photo was chosen before.
                        if (photoUrlList != null && photoUrlList.size() > 0) {
                            headPhotoUrl = photoUrlList.get(0);
                            // Clears the layout's background so only the rounded image shows; the
                            // corner radius is 90dp, converted to pixels by UIUtils.dip2px.
                            headPhoto.setBackground(null);
                            ImageFetcher.getInstance().display(headPhotoUrl, new RoundedBitmapDisplayer(headPhoto, UIUtils.dip2px(90.0F)), R.drawable.icon_upload_female);
                        }
                    }

                    @Override
                    public void onPhotoUploaded(MediaUploadItem uploadItem) {

                    }
                });
        dialog.show(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_uploader:
            case R.id.iv_photo_head:
                choosePhoto();
                break;
            case R.id.tv_submit:
                // A missing photo shows a toast and returns before any request is started.
                if (TextUtils.isEmpty(headPhotoUrl)) {
                    ToastUtils.showShort(getContext(), "请上传头像");
                    return;
                }
                loadDefaultData(2);
                break;
        }
    }

    /**
     * 加载数据接口
     */
    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        super.onProcess(action, loadType, args);

        // onProcess ignores action and loadType, so any load from this fragment sends this same
        // request, built from the current headPhotoUrl.
        String url = OnlineService.buildUrl("user/headPhotoAuthentication");
        ArrayList<KeyValuePair> params = getParams();

        params.add(new KeyValuePair("pictureUrl", headPhotoUrl));
        params.add(new KeyValuePair("authenticationType", "7"));

        return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());

    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        // The result is not examined here; every call reloads the user detail, broadcasts the
        // WeChat edit action and finishes the fragment.
        super.onGet(action, loadType, result, params);
        loadUserDetail();
        ActionUtils.broadcastEditWechat();
        finish();
    }
}
