/*
 * Collects the nickname for the last registration page from a text field. Each text change either
 * stores the current text as a "nickName" pair or clears the pairs when the field is empty.
 * Because nothing is stored until the user types, an untouched or emptied field leaves this step
 * without data.
 */
package com.sollenia.marriage.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.sollenia.marriage.R;
import com.sollenia.marriage.utils.UMengUtils;

public class RegisterDataNameFragment extends RegisterBaseDataFragment {

    @AttachViewId(R.id.et_edit)
    EditText nicknameInput;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View mainView = View.inflate(getActivity(), R.layout.layout_register_nickname, null);
        return mainView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Saves on every keystroke, so the stored pair always matches what the field
                // shows.
                saveNickName();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        UMengUtils.onEvent("client_Marryu99_DataPage_NickName_view");
    }

    private void saveNickName() {
        // Only non-empty text is stored. The text is read from the field rather than taken from
        // the callback arguments.
        if (!TextUtils.isEmpty(nicknameInput.getText().toString())) {
            addPair(new KeyValuePair("nickName", nicknameInput.getText().toString()));
        } else {
            // Clearing the pairs when the field becomes empty means a name that was typed and then
            // erased is not still reported.
            clearPairs();
        }
    }
}
