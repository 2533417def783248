/*
 * Static factory methods that build the app's dialogs, wheel pickers and popup list: each inflates
 * a layout, gets a typed dialog from DialogFragment.create, then sets alignment, animation, cancel
 * behaviour, fragment arguments and click handlers before returning it. Callers show what is
 * returned; only showOptionsPicker calls show itself. Button clicks flow back either through
 * DialogFragment.OnDialogListener with a which code or through the listener interfaces declared
 * here, such as OnPickerSelectListener for the pickers. Picker selections are kept in small arrays
 * captured by the anonymous handlers, so confirm reports whatever the wheels last settled on.
 */
package com.sollenia.marriage.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.MediaUploadItem;
import com.sollenia.marriage.bean.OnlineActivityInfo;
import com.sollenia.marriage.bean.OnlineConfigInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.main.UIDialog;
import com.sollenia.marriage.modules.ActivityDialog;
import com.sollenia.marriage.modules.AddWechatDialog;
import com.sollenia.marriage.modules.BaseDialogFragment;
import com.sollenia.marriage.modules.ChoosePhotoDialog;
import com.sollenia.marriage.modules.EachLikeDialog;
import com.sollenia.marriage.modules.FollowsDialog;
import com.sollenia.marriage.modules.GiftDialog;
import com.sollenia.marriage.modules.ImGiftDialog;
import com.sollenia.marriage.modules.LikeTipDialog;
import com.sollenia.marriage.modules.LookBackDialog;
import com.sollenia.marriage.modules.MemberDialog;
import com.sollenia.marriage.modules.MessageDialog;
import com.sollenia.marriage.modules.PayResultDialog;
import com.sollenia.marriage.modules.RecommendApplyDialog;
import com.sollenia.marriage.modules.SayHiDialog;
import com.sollenia.marriage.modules.SayHiUserDialog;
import com.sollenia.marriage.modules.ShareDialog;
import com.sollenia.marriage.modules.SwipeGuideDialog;
import com.sollenia.marriage.modules.VideoAuthDialog;
import com.sollenia.marriage.modules.VideoAuthResultDialog;
import com.sollenia.marriage.modules.WxCoinDialog;
import com.sollenia.marriage.modules.WxEditDialog;
import com.sollenia.marriage.profile.InviteShareDialog;
import com.sollenia.marriage.services.share.ShareContent;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DialogUtils {

    /**
     * Builds a text confirm dialog: message is parsed as HTML so tags such as <br> or <b> render,
     * txt goes in as the title argument and confirm/cancel as the button labels. This method
     * assigns no which codes itself; the listener gets whatever UIDialog reports.
     */
    public static BaseDialogFragment createMessageDialog(Activity activity, String txt, String confirm,
                                                         String cancel, String message, DialogFragment.OnDialogListener listener) {
        View view = View.inflate(activity, R.layout.dialog_message, null);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_message_txt);
        messageView.setText(Html.fromHtml(message));
        // The cast relies on DialogFragment.create returning an instance of the class passed as
        // its second argument; every factory below uses the same pattern.
        final UIDialog dialog = (UIDialog) DialogFragment.create(activity, UIDialog.class, txt, view, confirm, cancel);
        dialog.setWinsHorizontalMarginDp(30);
        dialog.setOnDialogListener(listener);

        return dialog;
    }

    /**
     * Video-auth prompt with empty title and button labels, so its only wired action is the
     * layout's tv_confirm view, which reports which = 0 to l. l must be non-null, since the click
     * handler calls it without a check.
     */
    public static DialogFragment createVideoAuthDialog(Activity activity, final DialogFragment.OnDialogListener l) {
        final View view = View.inflate(activity, R.layout.layout_video_auth_dialog, null);
        final VideoAuthDialog dialog = (VideoAuthDialog) DialogFragment.create(activity, VideoAuthDialog.class, "", view, "", "");
        TextView confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onItemClick(dialog, 0);
            }
        });
        return dialog;
    }

    /**
     * Same wiring as createVideoAuthDialog with the failure layout; the fail and success variants
     * share VideoAuthResultDialog and differ only in the inflated layout.
     */
    public static DialogFragment createVideoAuthFailDialog(Activity activity, final DialogFragment.OnDialogListener l) {
        final View view = View.inflate(activity, R.layout.layout_video_auth_fail_dialog, null);
        final VideoAuthResultDialog dialog = (VideoAuthResultDialog) DialogFragment.create(activity, VideoAuthResultDialog.class, "", view, "", "");
        TextView confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onItemClick(dialog, 0);
            }
        });
        return dialog;
    }

    /**
     * Success counterpart of createVideoAuthFailDialog; confirm likewise reports which = 0 and l
     * must not be null.
     */
    public static DialogFragment createVideoAuthSuccessDialog(Activity activity, final DialogFragment.OnDialogListener l) {
        final View view = View.inflate(activity, R.layout.layout_video_auth_success_dialog, null);
        final VideoAuthResultDialog dialog = (VideoAuthResultDialog) DialogFragment.create(activity, VideoAuthResultDialog.class, "", view, "", "");
        TextView confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onItemClick(dialog, 0);
            }
        });
        return dialog;
    }

    /**
     * Guide overlay that neither an outside touch nor the back key can dismiss, so it stays up
     * until code closes it.
     */
    public static BaseDialogFragment createSwipeGuideDialog(Activity activity) {
        View view = View.inflate(activity, R.layout.dialog_swipe_guide, null);
        final SwipeGuideDialog dialog = (SwipeGuideDialog) DialogFragment.create(activity, SwipeGuideDialog.class, "", view, "", "");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setEnableCancelOnBackPressed(false);
        return dialog;
    }

    /**
     * No handlers or arguments are set here, so whatever this dialog does comes from WxCoinDialog
     * and its layout.
     */
    public static DialogFragment createWxCoinDialog(Activity activity) {
        View view = View.inflate(activity, R.layout.layout_wx_coin_dialog, null);
        final WxCoinDialog dialog = (WxCoinDialog) DialogFragment.create(activity, WxCoinDialog.class, "", view, "", "");
        return dialog;
    }

    public static BaseDialogFragment createWxEditDialog(Activity activity) {
        View view = View.inflate(activity, R.layout.layout_wx_edit_dialog, null);
        final WxEditDialog dialog = (WxEditDialog) DialogFragment.create(activity, WxEditDialog.class, "", view, "", "");
        return dialog;
    }

    /**
     * The SayHiListener is handed to the dialog; this method never calls it itself.
     */
    public static SayHiUserDialog createSayHiUserDialog(Activity activity, SayHiListener listener) {
        View view = View.inflate(activity, R.layout.layout_say_hi_user, null);
        final SayHiUserDialog dialog = (SayHiUserDialog) DialogFragment.create(activity, SayHiUserDialog.class, "", view, "", "");
        dialog.setListener(listener);
        return dialog;
    }

    public static DialogFragment createInviteShareDialog(Activity activity) {
        View view = View.inflate(activity, R.layout.layout_invite_share, null);
        final InviteShareDialog dialog = (InviteShareDialog) DialogFragment.create(activity, InviteShareDialog.class, "", view, "", "");
        return dialog;
    }

    /**
     * The ShareContent is stored on the dialog before it is returned, so callers need not set it
     * again before showing.
     */
    public static DialogFragment createShareDialog(Activity activity, ShareContent content) {
        View view = View.inflate(activity, R.layout.layout_share_dialog, null);
        final ShareDialog dialog = (ShareDialog) DialogFragment.create(activity, ShareDialog.class, "", view, "", "");
        dialog.setShareContent(content);
        return dialog;
    }

    /**
     * Uses the same setAlign(12) and STYLE_BOTTOM animation pairing as createSayHiDialog,
     * createMemberDialog, createAddWechatDialog and the wheel pickers.
     */
    public static DialogFragment createRecommendApplyDialog(Activity activity) {
        View view = View.inflate(activity, R.layout.layout_recommend_apply_dialog, null);
        final RecommendApplyDialog dialog = (RecommendApplyDialog) DialogFragment.create(activity, RecommendApplyDialog.class, "", view, "", "");
        dialog.setAlign(12);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    /**
     * Variant of createMessageDialog that also sets the message's text gravity; grarity takes
     * android.view.Gravity flags, e.g. Gravity.LEFT to left-align multi-line text.
     */
    public static BaseDialogFragment createMessageDialogWithGravity(Activity activity, String txt, String confirm,
                                                                    String cancel, String message, int grarity, DialogFragment.OnDialogListener listener) {
        View view = View.inflate(activity, R.layout.dialog_message, null);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_message_txt);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(grarity);
        final UIDialog dialog = (UIDialog) DialogFragment.create(activity, UIDialog.class, txt, view, confirm, cancel);
        dialog.setWinsHorizontalMarginDp(30);
        dialog.setOnDialogListener(listener);

        return dialog;
    }

    /**
     * Shows a three-level region picker right away and returns nothing; type plays no part in
     * building the picker and is only echoed back to l so one listener can tell callers apart.
     */
    public static void showOptionsPicker(Activity activity, int type, final OnPickerSelectListener l) {

        // The three lists must line up by index, since setPicker below links cityNames.get(i) to
        // cityBeans.get(i) and districtNames.get(i).get(j) to that city.
        final List<JsonBean> cityBeans = PickerUtils.getInstance().getCityBeans();
        final ArrayList<ArrayList<String>> cityNames = PickerUtils.getInstance().getCityNames();
        final ArrayList<ArrayList<ArrayList<String>>> districtNames = PickerUtils.getInstance().getDistrictNames();

        OptionsPickerView pickerView = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int optionsPos2, int optionsPos3, View v) {
                //返回的分别是三个级别的选中位置
                String province = "";
                // Each level is read only when its list is non-empty and stays "" otherwise, so an
                // empty data set yields blank names instead of an index error.
                if (cityBeans.size() > 0)
                    province = cityBeans.get(options1).getPickerViewText();
                String city = "";
                if (cityNames.size() > 0 && cityNames.get(options1).size() > 0)
                    city = cityNames.get(options1).get(optionsPos2);
                String district = "";
                // A city whose district list is empty gives district = "" rather than failing on
                // get(optionsPos3).
                if (cityNames.size() > 0 && districtNames.get(options1).size() > 0
                        && districtNames.get(options1).get(optionsPos2).size() > 0)
                    district = districtNames.get(options1).get(optionsPos2).get(optionsPos3);
                // Blanks the province when its text equals the city's, so such a region reports
                // province "" and only city and district carry names.
                province = province.equals(city) ? "" : province;
                if (l != null)
                    l.onOptionsSelected(options1, optionsPos2, optionsPos3, type, province, city, district);
            }
        })
                .setContentTextSize(18)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3.0f)
                .setTitleBgColor(activity.getResources().getColor(R.color.color_393940))
                .setTitleColor(activity.getResources().getColor(R.color.color_text_main))
                .setBgColor(activity.getResources().getColor(R.color.color_393940))
                .setTextColorCenter(activity.getResources().getColor(R.color.color_text_main))
                .setTextColorOut(activity.getResources().getColor(R.color.color_text_main))
                .build();
        // Passing all three lists lets the picker show the levels as linked wheels.
        pickerView.setPicker(cityBeans, cityNames, districtNames);
        pickerView.show();
    }

    public static DialogFragment createFollowsDialog(Activity activity) {
        View view = View.inflate(activity, R.layout.dialog_follows_help, null);
        final FollowsDialog dialog = (FollowsDialog) DialogFragment.create(activity, FollowsDialog.class, "", view, "", "");
        return dialog;
    }

    /**
     * Text-entry dialog that forwards every OnDialogListener call from UIDialog to inputListener
     * with the EditText's current text, so the listener should check which to tell confirm from
     * cancel; requestCode is only echoed back so one listener can serve several input dialogs.
     */
    public static DialogFragment createInputDialog(Activity activity, String title,
                                                   String hint, String confirm, String cancel, final int requestCode, final OnInputDialogListener inputListener) {
        View view = View.inflate(activity, R.layout.layout_dialog_edit, null);
        UIDialog dialog = (UIDialog) DialogFragment.create(activity, UIDialog.class, title, view, confirm, cancel);
        dialog.setWinsHorizontalMarginDp(30);
        final EditText editText = (EditText) view.findViewById(R.id.et_edit);
        editText.setHint(hint);
        dialog.setOnDialogListener(new DialogFragment.OnDialogListener() {
            @Override
            public void onItemClick(DialogFragment<?> dialog, int which) {
                if (inputListener != null) {
                    // Text is read at click time, not when the dialog is built; e.g. typing "abc"
                    // then tapping a button passes content "abc".
                    inputListener.onInputConfirmed(dialog, which, editText.getText().toString(), requestCode);
                }
            }
        });
        return dialog;
    }

    /**
     * The IM Message goes into the arguments as a Parcelable under the key "message"; the
     * tv_replay view reports which = 0 to l, which must be non-null.
     */
    public static BaseDialogFragment createChatMessageDialog(Activity activity, Message message, final DialogFragment.OnDialogListener l) {
        View view = View.inflate(activity, R.layout.layout_message_dialog, null);
        final MessageDialog dialog = (MessageDialog) DialogFragment.create(activity, MessageDialog.class, "", view, "", "");
        Bundle bundle = new Bundle();
        bundle.putParcelable("message", message);
        dialog.setArguments(bundle);
        TextView confirmView = (TextView) view.findViewById(R.id.tv_replay);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onItemClick(dialog, 0);
            }
        });
        return dialog;
    }

    /**
     * Bottom-aligned gift popup that closes on an outside touch or on any click reaching the root
     * view; a child view with its own click handler consumes the click, so it does not close the
     * dialog.
     */
    public static BaseDialogFragment createImGiftDialog(Activity activity) {
        View view = View.inflate(activity, R.layout.layout_im_pop, null);
        final ImGiftDialog dialog = (ImGiftDialog) DialogFragment.create(activity, ImGiftDialog.class, "", view, "", "");
        dialog.setAlign(12);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Callback for createInputDialog; content is the raw EditText text and may be empty.
     */
    public interface OnInputDialogListener {

        void onInputConfirmed(DialogFragment<?> dialog, int which, String content, int requestCode);
    }

    /**
     * state is passed as the boolean argument "success", and tv_confirm reports which = 0 to l,
     * which must be non-null.
     */
    public static DialogFragment createPayResultDialog(Activity activity, boolean state, final DialogFragment.OnDialogListener l) {
        View view = View.inflate(activity, R.layout.layout_pay_result_dialog, null);
        final PayResultDialog dialog = (PayResultDialog) DialogFragment.create(activity, PayResultDialog.class, "", view, "", "");
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", state);
        dialog.setArguments(bundle);
        TextView confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onItemClick(dialog, 0);
            }
        });
        return dialog;
    }

    /**
     * head goes into the arguments under "head"; the caller's mListener is attached straight to
     * tv_confirm, so it receives the clicked View rather than the dialog, and nothing here
     * dismisses the dialog on that click.
     */
    public static BaseDialogFragment createLikeTipDialog(Activity activity, String head, View.OnClickListener mListener) {
        View view = View.inflate(activity, R.layout.layout_like_tip, null);
        final LikeTipDialog dialog = (LikeTipDialog) DialogFragment.create(activity, LikeTipDialog.class, "", view, "", "");
        dialog.setCanceledOnTouchOutside(true);
        Bundle bundle = new Bundle();
        bundle.putString("head", head);
        dialog.setArguments(bundle);
        View confirm = view.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(mListener);
        return dialog;
    }

    /**
     * Passed through createGiftDialog to GiftDialog; this class never calls it.
     */
    public interface OnSendGiftListener {
        void onGiftSent();
    }

    /**
     * userId and userName travel as string arguments under those exact keys, so any code reading
     * them must use the same names.
     */
    public static DialogFragment createGiftDialog(Activity activity, String userId, String userName, OnSendGiftListener listener) {
        View view = View.inflate(activity, R.layout.layout_gift_dialog, null);
        final GiftDialog dialog = (GiftDialog) DialogFragment.create(activity, GiftDialog.class, "", view, "", "");
        dialog.setOnSendGiftListener(listener);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("userName", userName);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The WeChat id goes under the argument key "wechat"; alignment and animation match the other
     * bottom dialogs here.
     */
    public static DialogFragment createAddWechatDialog(Activity activity, String wxNumber) {
        View view = View.inflate(activity, R.layout.layout_add_wechat, null);
        final AddWechatDialog dialog = (AddWechatDialog) DialogFragment.create(activity, AddWechatDialog.class, "", view, "", "");
        dialog.setAlign(12);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        Bundle bundle = new Bundle();
        bundle.putString("wechat", wxNumber);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * from is stored under the key "index", not "from", so readers of these arguments must use
     * "index".
     */
    public static DialogFragment createMemberDialog(Activity activity, String inviteCode,int from) {
        View view = View.inflate(activity, R.layout.layout_member_dialog, null);
        final MemberDialog dialog = (MemberDialog) DialogFragment.create(activity, MemberDialog.class, "", view, "", "");
        Bundle bundle = new Bundle();
        bundle.putString("inviteCode", inviteCode);
        bundle.putInt("index",from);
        dialog.setArguments(bundle);
        dialog.setAlign(12);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    public interface InputSmsDialogListener {

        void onSmsCodeInput(DialogFragment inputSmsDialog, String str);
    }

    public interface TradeDialogListener {

    }

    public interface PsdDialogListener {

    }

    /**
     * Shared by createSayHiDialog and createSayHiUserDialog, which hand it to their dialogs.
     */
    public interface SayHiListener {

        void onGreetingSent(DialogFragment dialog, boolean confirmed, OnlineConfigInfo.GreetingInfo info);
    }

    /**
     * Called by GiveClickListener only after its checks pass, so coins is above zero and blessing
     * is non-empty.
     */
    public interface GiveListener {

        void onGive(DialogFragment dialog, UserItem userItem, int coins, String blessing);
    }

    public interface OnUploadPhotoListener {

        void onPhotosSelected(List<String> path);

        void onPhotoUploaded(MediaUploadItem mediaUploadItem);
    }

    public interface OnSwipeLimitedListener {

        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeUp();

        void onSwipeDown();
    }

    /**
     * One interface for every picker in this class: showOptionsPicker calls onOptionsSelected,
     * createSinglePickerDialog onSingleSelected, createDatePickerView onDateSelected and
     * createSectionPickerDialog onSectionSelected; an implementer can leave the others empty.
     */
    public interface OnPickerSelectListener {
        void onSingleSelected(int type, int position, String text);

        void onDateSelected(int type, Date date);

        void onOptionsSelected(int option1, int option2, int option3, int type, String name1, String name2, String name3);

        void onSectionSelected(int type, int startIndex, int endIndex);
    }

    public static SayHiDialog createSayHiDialog(Activity activity, SayHiListener listener) {
        View view = View.inflate(activity, R.layout.layout_say_hi, null);
        final SayHiDialog dialog = (SayHiDialog) DialogFragment.create(activity, SayHiDialog.class, "", view, "", "");
        dialog.setAlign(12);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * capture and maxSelectCount are written straight into the dialog's public fields rather than
     * its arguments.
     */
    public static DialogFragment createUploadPhotoDialog(Activity activity, int capture, int maxSelectCount, OnUploadPhotoListener listener) {
        View view = View.inflate(activity, R.layout.layout_upload_photo, null);
        final ChoosePhotoDialog dialog = (ChoosePhotoDialog) DialogFragment.create(activity, ChoosePhotoDialog.class, "", view, "", "");
        dialog.setAlign(12);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.setUploadPhotoListener(listener);
        dialog.captureMode = capture;
        dialog.maxSelectCount = maxSelectCount;
        return dialog;
    }

    /**
     * Single-wheel picker; selectedIndex is both the initial wheel position and the value reported
     * if the user confirms without scrolling, so it must be a valid index into item because
     * confirm calls item.get on it.
     */
    public static DialogFragment createSinglePickerDialog(Activity activity, final List<String> item, final int type, String title, int selectedIndex, final OnPickerSelectListener l) {
        View view = View.inflate(activity, R.layout.layout_single_picker, null);
        final DialogFragment dialog = DialogFragment.create(activity, UIDialog.class, "", view, "", "");
        dialog.setAlign(12);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);

        WheelView wheelView = (WheelView) view.findViewById(R.id.wheelview);
        wheelView.setCyclic(false);
        wheelView.setLineSpacingMultiplier(3.0f);
        wheelView.setItemsVisibleCount(3);
        wheelView.setAlpha(0.5f);
        wheelView.setCurrentItem(selectedIndex);
        wheelView.setTextColorCenter(activity.getResources().getColor(R.color.color_text_main));
        wheelView.setTextColorOut(activity.getResources().getColor(R.color.color_text_main));
        wheelView.setTextSize(18);
        wheelView.setAdapter(new ArrayWheelAdapter(item));
        TextView lableView = (TextView) view.findViewById(R.id.tv_label);
        lableView.setText(title);
        // The selection sits in a one-element array because the anonymous listeners can only
        // capture effectively final locals, yet must update the value.
        int[] selectIndex = new int[1];
        selectIndex[0] = selectedIndex;
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectIndex[0] = index;
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener; e.g. with item ["A","B","C"] scrolled to 2,
                // confirm reports (type, 2, "C").
                dialog.dismiss();
                if (l != null)
                    l.onSingleSelected(type, selectIndex[0], item.get(selectIndex[0]));
            }
        });
        return dialog;
    }

    /**
     * Range picker: two wheels over the same item list give a start and an end index, and only
     * confirm reports them through onSectionSelected.
     */
    public static DialogFragment createSectionPickerDialog(Activity activity, final List<String> item, final int type, final OnPickerSelectListener l) {
        View view = View.inflate(activity, R.layout.layout_section_picker, null);
        final DialogFragment dialog = DialogFragment.create(activity, UIDialog.class, "", view, "", "");
        dialog.setAlign(12);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);

        WheelView wheelView1 = (WheelView) view.findViewById(R.id.wheelview_1);
        wheelView1.setCyclic(false);
        wheelView1.setLineSpacingMultiplier(3.0f);
        wheelView1.setItemsVisibleCount(3);
        wheelView1.setAlpha(0.5f);
        wheelView1.setTextColorCenter(activity.getResources().getColor(R.color.color_text_main));
        wheelView1.setTextColorOut(activity.getResources().getColor(R.color.color_text_main));
        wheelView1.setTextSize(18);
        wheelView1.setAdapter(new ArrayWheelAdapter(item));
        // Slot 0 holds the start wheel and slot 1 the end wheel; Java zero-fills the array, so
        // confirming untouched wheels reports (0, 0).
        int[] selectIndex = new int[2];

        wheelView1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectIndex[0] = index;
            }
        });

        WheelView wheelView2 = (WheelView) view.findViewById(R.id.wheelview_2);
        wheelView2.setCyclic(false);
        wheelView2.setLineSpacingMultiplier(3.0f);
        wheelView2.setItemsVisibleCount(3);
        wheelView2.setAlpha(0.5f);
        wheelView2.setTextColorCenter(activity.getResources().getColor(R.color.color_text_main));
        wheelView2.setTextColorOut(activity.getResources().getColor(R.color.color_text_main));
        wheelView2.setTextSize(18);
        wheelView2.setAdapter(new ArrayWheelAdapter(item));
        wheelView2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectIndex[1] = index;
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects only an inverted range where both ends are non-zero; index 0 on either
                // wheel is accepted against anything. E.g. start 3, end 1 keeps the dialog open
                // and calls nothing, while start 0 with end 5, start 4 with end 0, or start 2 with
                // end 2 dismiss and report.
                if (!(selectIndex[0] == 0 || selectIndex[1] == 0) && selectIndex[0] > selectIndex[1])
                    return;
                dialog.dismiss();
                if (l != null)
                    l.onSectionSelected(type, selectIndex[0], selectIndex[1]);
            }
        });
        return dialog;
    }

    /**
     * Date picker bounded from startDate up to today that opens twenty years back; the choice is
     * reported only through the custom confirm button, via onDateSelected.
     */
    public static TimePickerView createDatePickerView(Activity activity, int type, final OnPickerSelectListener l) {
        Calendar now = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Default selection keeps today's month and day in the year twenty years earlier; e.g. if
        // the current year is Y, the picker opens on the same day in year Y - 20.
        selectedDate.set(now.get(Calendar.YEAR) - 20, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        startDate.set(1949, 1, 1);
        // Holds the latest wheel value; it starts at the default so confirming without scrolling
        // reports selectedDate's time.
        Date[] date = new Date[1];
        date[0] = selectedDate.getTime();
        // The builder's select callback does nothing; the result comes from the change listener
        // below and the custom confirm button.
        TimePickerView pickerView = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
            }
        })
                .setLayoutRes(R.layout.layout_date_picker, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                    }
                })
                .setDate(selectedDate)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年","月","日","","","")
                .setRangDate(startDate, now)
                .setContentTextSize(18)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3.0f)
                .setTextColorCenter(activity.getResources().getColor(R.color.color_text_main))
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date changedDate) {
                        // Each wheel change overwrites date[0], so confirm sends the last value
                        // shown.
                        date[0] = changedDate;
                    }
                })
                .setTextColorOut(activity.getResources().getColor(R.color.color_text_main))
                .build();
        // The back key is set not to cancel the picker, leaving the custom cancel and confirm
        // buttons as the ways to close it.
        pickerView.setKeyBackCancelable(false);
        View pickerviewLayout = pickerView.getDialogContainerLayout();
        // The cancel and confirm buttons come from the custom layout_date_picker, found through
        // the view that getDialogContainerLayout() returns.
        pickerviewLayout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerView.dismiss();
            }
        });
        pickerviewLayout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before onDateSelected, as in the wheel dialogs above.
                pickerView.dismiss();
                if (l != null)
                    l.onDateSelected(type, date[0]);
            }
        });
        return pickerView;
    }

    /**
     * 通用的弹出式列表
     */
    public static PopupWindow createPopupList(Context context, final int width, List<DialogListItem> items,
            AdapterView.OnItemClickListener listener) {
        // width is in pixels, as PopupWindow takes it; the height wraps the list content.
        View content = View.inflate(context, R.layout.dialog_popup_list, null);
        ListView dialogList = (ListView) content.findViewById(R.id.dialog_popup_list);
        SingleTypeAdapter<DialogListItem> adapter = new DialogListAdapter(context);
        adapter.setItems(items);
        dialogList.setAdapter(adapter);
        dialogList.setOnItemClickListener(listener);
        // The final true makes the window focusable, so while open it takes focus and a touch
        // outside closes it.
        PopupWindow popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // An empty BitmapDrawable gives the window a background, which older Android releases need
        // before an outside touch or the back key dismisses a PopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        return popupWindow;
    }

    /**
     * 通用的列表对话框
     */
    public static DialogFragment createCommonListDialog(Activity activity, String title, List<DialogListItem> items,
            AdapterView.OnItemClickListener listener) {
        // Same adapter and item wiring as createPopupList, hosted in a UIDialog with a cancel
        // button; the item listener is not wrapped, so it must dismiss the dialog itself if a pick
        // should close it.
        View content = View.inflate(activity, R.layout.dialog_common_list_m, null);
        ListView dialogList = (ListView) content.findViewById(R.id.dialog_common_list);
        SingleTypeAdapter<DialogListItem> adapter = new DialogListAdapter(activity);
        adapter.setItems(items);
        dialogList.setAdapter(adapter);
        dialogList.setOnItemClickListener(listener);
        final UIDialog dialog = (UIDialog) DialogFragment.create(activity, UIDialog.class, "", content, "", "");
        // The value passed here is in dp; the setter converts it.
        dialog.setWinsHorizontalMarginDp(15);
        content.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Row model for DialogListAdapter; iconRes stays 0 when only title and desc are given, and
     * getView treats any value not above 0 as no icon.
     */
    public static class DialogListItem {

        public int iconRes;

        public String title;

        public String desc;

        /**
         * Leaves iconRes at 0; assign the field afterwards to show an icon.
         */
        public DialogListItem(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }
    }

    /**
     * Adapter used by both createPopupList and createCommonListDialog, binding DialogListItem rows
     * to dialog_common_list_item_m through a recycled ViewHolder.
     */
    public static class DialogListAdapter extends SingleTypeAdapter<DialogListItem> {

        public DialogListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a fresh row, so it is inflated and its child views cached
            // in the tag; recycled rows reuse that holder, which is why every branch below sets
            // visibility explicitly instead of relying on defaults.
            if (convertView == null) {
                convertView = View.inflate(context, getLayoutId(), null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.dialog_common_list_item_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.dialog_common_list_item_title);
                holder.descView = (TextView) convertView.findViewById(R.id.dialog_common_list_item_desc);
                holder.dividerView = convertView.findViewById(R.id.dialog_common_list_item_devider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DialogListItem dialogListItem = getItem(position);
            // A missing icon uses INVISIBLE, which keeps its space in the layout, so titles line
            // up with rows that do have icons.
            if (dialogListItem.iconRes > 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(dialogListItem.iconRes);
            } else
                holder.iconView.setVisibility(View.INVISIBLE);
            holder.titleView.setText(dialogListItem.title);
            // An empty or null desc hides the line with GONE, which also frees its space.
            if (!TextUtils.isEmpty(dialogListItem.desc)) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(dialogListItem.desc);
            } else {
                holder.descView.setVisibility(View.GONE);
            }
            // Only the last row hides its divider; e.g. with 3 items, position 2 shows none while
            // positions 0 and 1 show one.
            if (position == getCount() - 1)
                holder.dividerView.setVisibility(View.INVISIBLE);
            else
                holder.dividerView.setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * Overriding this changes the row layout, but the new layout must still hold the four ids
         * looked up in getView.
         */
        public int getLayoutId() {
            return R.layout.dialog_common_list_item_m;
        }

        private class ViewHolder {

            public ImageView iconView;

            public TextView titleView;

            public TextView descView;

            public View dividerView;
        }
    }

    /**
     * 通用的活动对话框
     */
    public static BaseDialogFragment createActivityDialog(Activity activity, OnlineActivityInfo onlineActivityInfo, final DialogFragment.OnDialogListener l) {
        // The banner image reports which = 0 and the close icon which = 1 to l, which must be
        // non-null; onlineActivityInfo.picture is handed to ImageFetcher to display in that image.
        View view = View.inflate(activity, R.layout.layout_activity, null);
        final ActivityDialog dialog = (ActivityDialog) DialogFragment.create(activity, ActivityDialog.class, "", view, "", "");
        ImageView hybridWebAdView = (ImageView) view.findViewById(R.id.iv_activity);
        hybridWebAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onItemClick(dialog, 0);
            }
        });
        ImageFetcher.getInstance().display(onlineActivityInfo.picture, hybridWebAdView, 0);
        View close = view.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onItemClick(dialog, 1);
            }
        });

        return dialog;

    }

    /**
     * Same shape as createLikeTipDialog with the each-like layout: head goes under "head" and
     * mListener sits directly on tv_confirm.
     */
    public static BaseDialogFragment createEachLikeDialog(Activity activity, String head, View.OnClickListener mListener) {
        View view = View.inflate(activity, R.layout.layout_each_like, null);
        final EachLikeDialog dialog = (EachLikeDialog) DialogFragment.create(activity, EachLikeDialog.class, "", view, "", "");
        dialog.setCanceledOnTouchOutside(true);
        Bundle bundle = new Bundle();
        bundle.putString("head", head);
        dialog.setArguments(bundle);
        View confirm = view.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(mListener);
        return dialog;
    }

    /**
     * 回溯聊天
     */
    public static BaseDialogFragment createLookBackDialog(Activity activity, final DialogFragment.OnDialogListener dialogListener) {
        // Confirm reports which = 0 and cancel which = 1; a null dialogListener is allowed here
        // and makes both buttons do nothing.
        View view = View.inflate(activity, R.layout.layout_lookback_dialog, null);
        final LookBackDialog dialog = (LookBackDialog) DialogFragment.create(activity, LookBackDialog.class, "", view, "", "");
        View confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onItemClick(dialog, 0);
                }
            }
        });
        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onItemClick(dialog, 1);
                }
            }
        });
        // With outside touch and back both disabled, and nothing here dismissing on the button
        // clicks, closing depends on what the listener or LookBackDialog does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setEnableCancelOnBackPressed(false);
        return dialog;
    }

}
