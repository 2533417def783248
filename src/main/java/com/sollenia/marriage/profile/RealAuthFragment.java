/*
 * Shows one verification form, chosen by the integer "type" argument, and posts it to
 * user/addAuthentication. setupViews picks the title, guide images and the extra input section for
 * that type. When an earlier Authentication arrives as "auth", the inputs are locked and
 * fillAuthInfo shows its values and review status. Dialog callbacks store the chosen photo, city
 * and education level in pictureUrl, selectedCity and educationIndex. The submit button checks
 * these fields, onProcess posts them, and onGet locks the form and notifies the
 * OnAuthSubmitListener.
 */
package com.sollenia.marriage.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.Authentication;
import com.sollenia.marriage.bean.MediaUploadItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.modules.ChoosePhotoDialog;
import com.sollenia.marriage.user.AlbumPreviewFragment;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.JsonBean;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 个人信息认证：2-房产认证，3-车辆认证，4-真人认证，5-教育认证
public class RealAuthFragment extends UIFragment implements OnClickListener {

    @AttachViewId(R.id.iv_auth_header)
    ImageView headerImage;
    @AttachViewId(R.id.tv_auth_title)
    TextView titleText;
    @AttachViewId(R.id.iv_auth_guide)
    ImageView guideImage;
    @AttachViewId(R.id.iv_uploader)
    ImageView uploaderImage;
    @AttachViewId(R.id.iv_image_delete)
    ImageView deleteImage;
    @AttachViewId(R.id.tv_auth_city)
    TextView cityText;
    @AttachViewId(R.id.tv_auth_car_brand)
    EditText carBrandEdit;
    @AttachViewId(R.id.tv_auth_edu_school)
    EditText schoolEdit;
    @AttachViewId(R.id.tv_auth_education)
    TextView educationText;
    @AttachViewId(R.id.tv_auth_status)
    TextView statusText;
    @AttachViewId(R.id.tv_auth)
    TextView submitText;

    /**
     * Read once from the arguments in onCreateImpl. Each type-specific branch below switches on
     * it, and a value outside 2 to 5 matches no case.
     */
    private int authType;
    /**
     * -1 means no education level is picked; any other value is a position in
     * PickerUtils.getEducationOptions(). It is set by the picker and sent only when above -1.
     */
    private int educationIndex = -1;
    /**
     * An earlier submission. While it is non-null the form is in read-only display mode; it is set
     * to null when the user starts a resubmission, which sends the next submit tap to validation.
     */
    private Authentication authentication;
    /**
     * Holds the first path from the photo chooser or the earlier submission's picture. Empty or
     * null blocks submission and makes an uploader tap open the chooser instead of the preview.
     */
    private String pictureUrl;
    /**
     * The area entry picked in the three-level city picker; only type 2 requires it.
     */
    private JsonBean.CityBean selectedCity;
    private OnAuthSubmitListener submitListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // A missing "type" reads as 0, which matches no switch case, so no type section is shown
        // and no type-specific check applies.
        authType = getArguments().getInt("type");
        authentication = (Authentication) getArguments().getSerializable("auth");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_real_auth, null);
    }

    @Override
    public void onGet(final int action, final int loadType, final BaseObject result, final Object... params) {
        // Runs without inspecting the result, so every call is reported as a successful
        // submission. The form is then locked like a pending one, and the picker arrows are
        // removed.
        super.onGet(action, loadType, result, params);
        ToastUtils.showShort(getActivity(), "提交成功！");
        submitText.setVisibility(View.GONE);
        deleteImage.setVisibility(View.GONE);
        statusText.setText("审核中");
        cityText.setEnabled(false);
        educationText.setEnabled(false);
        schoolEdit.setEnabled(false);
        carBrandEdit.setEnabled(false);
        cityText.setCompoundDrawables(null, null, null, null);
        educationText.setCompoundDrawables(null, null, null, null);
        if (submitListener != null) {
            submitListener.onSubmitted();
        }
    }

    @Override
    public void onViewCreatedImpl(final View rootView, final Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        setupViews(rootView);
        uploaderImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no picture, this opens the chooser; with one, it opens AlbumPreviewFragment
                // on a one-item list at index 0.
                if (TextUtils.isEmpty(pictureUrl)) {
                    showPhotoChooser();
                } else {
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(pictureUrl);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("albums", imageUrls);
                    bundle.putInt("index", 0);
                    showFragment(AlbumPreviewFragment.class, bundle);
                }
            }
        });
        rootView.findViewById(R.id.tv_auth).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A status above 1 is the default case in fillAuthInfo, where this button is
                // relabelled for resubmission. The first tap only clears and unlocks the form and
                // drops authentication, so the next tap takes the validation branch. For status 0
                // or 1 the button is hidden.
                if (authentication != null && authentication.status > 1) {
                    cityText.setEnabled(true);
                    educationText.setEnabled(true);
                    schoolEdit.setEnabled(true);
                    carBrandEdit.setEnabled(true);
                    carBrandEdit.setText("");
                    cityText.setText("请选择");
                    educationText.setText("请选择");
                    schoolEdit.setText("");
                    statusText.setText("上传照片");
                    // Resource 0 clears the shown image.
                    uploaderImage.setImageResource(0);
                    pictureUrl = "";
                    authentication = null;
                    // setCompoundDrawables draws nothing without bounds, so the arrow is given its
                    // intrinsic size first.
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_right);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    cityText.setCompoundDrawables(null, null, drawable, null);
                    educationText.setCompoundDrawables(null, null, drawable, null);
                } else {
                    // Checks the picture first, then the fields for the current type. For example,
                    // a type 5 form with a school but educationIndex still -1 stops at the third
                    // check. Type 4 needs only the picture.
                    if (TextUtils.isEmpty(pictureUrl)) {
                        ToastUtils.showShort(getActivity(), "请上传认证图片");
                        return;
                    } else if (authType == 3 && TextUtils.isEmpty(carBrandEdit.getText().toString())) {
                        ToastUtils.showShort(getActivity(), "请完善相关信息");
                        return;
                    } else if (authType == 5
                            && (educationIndex == -1 || TextUtils.isEmpty(schoolEdit.getText().toString()))) {
                        ToastUtils.showShort(getActivity(), "请完善相关信息");
                        return;
                    } else if (authType == 2 && selectedCity == null) {
                        ToastUtils.showShort(getActivity(), "请完善相关信息");
                        return;
                    }
                    // onProcess builds the request from the field values as they stand at this
                    // moment.
                    loadDefaultData(2);
                }
            }
        });
        cityText.setOnClickListener(this);
        educationText.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        // For an existing submission the inputs are locked before being filled, so they can only
        // be viewed.
        if (authentication != null) {
            cityText.setEnabled(false);
            educationText.setEnabled(false);
            schoolEdit.setEnabled(false);
            carBrandEdit.setEnabled(false);
            fillAuthInfo();
        }
    }

    @Override
    public BaseObject onProcess(final int action, final int loadType, final Object... params) {
        // Ignores action and loadType and always posts the same request. The base pairs come from
        // getParams, then authType and pictureUrl are added. The other fields are added only when
        // set, so an untouched type 4 form sends just those two extra keys.
        super.onProcess(action, loadType, params);
        DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
        String url = OnlineService.buildUrl("user/addAuthentication");
        ArrayList<KeyValuePair> pairs = getParams();
        pairs.add(new KeyValuePair("authType", String.valueOf(authType)));
        pairs.add(new KeyValuePair("pictureUrl", pictureUrl));
        if (!TextUtils.isEmpty(carBrandEdit.getText().toString())) {
            pairs.add(new KeyValuePair("carBrand", carBrandEdit.getText().toString()));
        }
        if (!TextUtils.isEmpty(schoolEdit.getText().toString())) {
            pairs.add(new KeyValuePair("school", schoolEdit.getText().toString()));
        }
        if (educationIndex > -1) {
            pairs.add(new KeyValuePair("education", String.valueOf(educationIndex)));
        }
        if (selectedCity != null) {
            // Sends the code of the chosen area entry.
            pairs.add(new KeyValuePair("houseCityId", selectedCity.getCode()));
        }
        return acquirer.post(url, pairs, new BaseObject());
    }

    @Override
    public void onClick(final View v) {
        // Shared handler for the delete, city and education views; the uploader and submit button
        // have their own listeners.
        switch (v.getId()) {
            case R.id.iv_image_delete:
                deleteImage.setVisibility(View.GONE);
                // Clearing pictureUrl makes the next uploader tap open the chooser and makes
                // submission fail its picture check.
                pictureUrl = "";
                uploaderImage.setImageResource(0);
                break;
            case R.id.tv_auth_city:
                showCityPicker();
                break;
            case R.id.tv_auth_education:
                showEducationPicker();
                break;
        }
    }

    private void showCityPicker() {
        // The result comes back through pickerListener.onOptionsSelected.
        DialogUtils.showOptionsPicker(getActivity(), 0, pickerListener);
    }

    private void showEducationPicker() {
        // The result comes back through onSingleSelected. Only this dialog reaches that callback,
        // so it writes the education fields without checking dialogIndex.
        DialogUtils.createSinglePickerDialog(getActivity(),
                PickerUtils.getEducationOptions(), 1, "", 2, pickerListener).show(this);
    }

    private void showPhotoChooser() {
        ChoosePhotoDialog fragment = (ChoosePhotoDialog) DialogUtils.createUploadPhotoDialog(getActivity(), 2, 1,
                new DialogUtils.OnUploadPhotoListener() {
                    @Override
                    public void onPhotosSelected(List<String> photoPaths) {
                        // Only the first selected path is kept. A null or empty list leaves the
                        // current picture as it was.
                        if (photoPaths != null && photoPaths.size() > 0) {
                            pictureUrl = photoPaths.get(0);
                            // icon_auth_uploader serves as the placeholder while the image loads
                            // or if it fails.
                            ImageFetcher.getInstance().display(pictureUrl, uploaderImage, R.drawable.icon_auth_uploader);
                            deleteImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPhotoUploaded(MediaUploadItem mediaItem) {
                    }
                });
        fragment.show(this);
    }

    /**
     * Shared by the city and education pickers. Each callback writes only its own label and field;
     * the date and section callbacks do nothing.
     */
    DialogUtils.OnPickerSelectListener pickerListener = new DialogUtils.OnPickerSelectListener() {
        @Override
        public void onSingleSelected(int dialogIndex, int position, String selectedText) {
            educationText.setText(selectedText);
            educationIndex = position;
        }

        @Override
        public void onDateSelected(int dialogIndex, final Date date) {

        }

        @Override
        public void onOptionsSelected(int option1, int option2, int option3, int dialogIndex, String option1Name,
                                      String option2Name, String option3Name) {
            // The label is the three names joined with no separator, so names A, B and C show as
            // ABC. The stored bean is area option3 of city option2 of top-level entry option1.
            String result = option1Name + option2Name + option3Name;
            cityText.setText(result);
            selectedCity = PickerUtils.getInstance().getCityBeans()
                    .get(option1).getCityList()
                    .get(option2).getAreas()
                    .get(option3);
        }

        @Override
        public void onSectionSelected(int dialogIndex, int section, int position) {

        }
    };

    private void fillAuthInfo() {
        // The picture is restored so that an uploader tap opens the preview instead of the
        // chooser.
        pictureUrl = authentication.pictureUrl;
        ImageFetcher.getInstance().display(authentication.pictureUrl, uploaderImage, R.drawable.icon_auth_uploader);
        switch (authType) {
            case 3:
                carBrandEdit.setText(authentication.carBrand);
                break;
            case 5:
                schoolEdit.setText(authentication.school);
                // The stored education value is used directly as an index into the education
                // options list.
                educationText.setText(PickerUtils.getEducationOptions().get(authentication.education));
                educationText.setCompoundDrawables(null, null, null, null);
                break;
            case 2:
                // houseCityId is turned into a string to look up its full display name.
                cityText.setText(PickerUtils.getInstance().getFullCityName(String.valueOf(authentication.houseCityId)));
                cityText.setCompoundDrawables(null, null, null, null);
                break;
        }
        // Status 0 hides the button and shows the under-review text, and status 1 hides the button
        // with an empty status. Any other value, negative ones included, keeps the button
        // relabelled for resubmission. The submit listener only resets the form for values above
        // 1.
        switch (authentication.status) {
            case 0:
                submitText.setVisibility(View.GONE);
                statusText.setText("审核中");
                break;
            case 1:
                submitText.setVisibility(View.GONE);
                statusText.setText("");
                break;
            default:
                submitText.setText("重新提交");
                statusText.setText("审核失败");
                break;
        }
    }

    private void setupViews(View rootView) {
        // Each case shows only its own input section. Type 4 sets no title text, so titleText
        // keeps its layout value.
        switch (authType) {
            case 3:
                getTitleBar().setTitle("车辆认证");
                rootView.findViewById(R.id.rl_car).setVisibility(View.VISIBLE);
                titleText.setText("请上传您的行驶证照片");
                guideImage.setImageResource(R.drawable.bg_auth_car_guide);
                headerImage.setImageResource(R.drawable.bg_car_auth_header);
                break;
            case 5:
                getTitleBar().setTitle("教育认证");
                rootView.findViewById(R.id.ll_education).setVisibility(View.VISIBLE);
                titleText.setText("请上传您的毕业证书、学位证书或学信网截图");
                guideImage.setImageResource(R.drawable.bg_auth_edu_guide);
                headerImage.setImageResource(R.drawable.bg_edu_auth_header);
                break;
            case 2:
                getTitleBar().setTitle("房产认证");
                rootView.findViewById(R.id.rl_room).setVisibility(View.VISIBLE);
                titleText.setText("请上传房产证内页或购房合同内页，需露出署名");
                guideImage.setImageResource(R.drawable.bg_auth_room_guide);
                headerImage.setImageResource(R.drawable.bg_auth_home_header);
                break;
            case 4:
                getTitleBar().setTitle("真人认证");
                rootView.findViewById(R.id.tv_auth_real).setVisibility(View.VISIBLE);
                guideImage.setImageResource(R.drawable.bg_auth_real_guide);
                headerImage.setImageResource(R.drawable.bg_real_auth_header);
                break;
        }
    }

    /**
     * Optional, because onGet checks it for null.
     */
    public void setSubmitListener(OnAuthSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Called from onGet once the form has been locked after a submission.
     */
    public interface OnAuthSubmitListener {
        void onSubmitted();
    }
}
