/*
 * Lets the user change their display name. onViewCreatedImpl fills the edit with the current
 * nickname, limits what can be typed and wires the confirm button, which calls loadDefaultData(2).
 * onProcess posts the token and new name to /user/modifyUserInfo. onGet then saves the nickname
 * locally, shows a toast and closes the fragment.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.StringUtils;

import java.util.ArrayList;

/**
 * 修改用户名的Fragment
 */
public class ModifyUserNameFragment extends UIFragment
{

	private EditText nameEdit;
	private View confirmButton;

	@SystemService("login_srv")
	LoginService loginService;

	@Override
	public void onCreateImpl(Bundle savedInstanceState)
	{
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState)
	{
		getTitleBar().setTitle("修改姓名");
		return View.inflate(getActivity(), R.layout.layout_modify_username,
				null);
	}

	@Override
	public void onDestroyViewImpl()
	{
		super.onDestroyViewImpl();
		// Hides the soft keyboard when the view goes away, so it does not stay open over the
		// previous screen.
		UIUtils.hideInputMethod(getActivity());
	}

	@Override
	public void onFail(int action, int loadType, BaseObject result,
			Object... params)
	{
		super.onFail(action, loadType, result, params);
	}

	@Override
	public void onGet(int action, int loadType, final BaseObject result,
			Object... params)
	{
		super.onGet(action, loadType, result, params);
		if (result != null)
		{
			// The saved nickname is read from the edit at reply time, not from the server's
			// response. finish() runs whether or not result is null.
			loginService.getCurrentUser().nickname = nameEdit.getText()
					.toString();
			loginService.saveCurrentUser();

			// The toast is posted through UiThreadHandler so it is shown on the UI thread.
			UiThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(getActivity(), "用户名修改成功",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		finish();
	}

	@Override
	public BaseObject onProcess(int action, int loadType, Object... params)
	{
		String url = OnlineService.buildUrl("/user/modifyUserInfo");

		ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();

		pairs.add(new KeyValuePair("token", getToken()));
		pairs.add(new KeyValuePair("userName", nameEdit.getText().toString()));

		DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
		return acquirer.post(url, pairs, new BaseObject());
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState)
	{
		super.onViewCreatedImpl(view, savedInstanceState);
		final UserItem userItem = getUserItem();
		nameEdit = (EditText) view.findViewById(R.id.et_username);
		confirmButton = view.findViewById(R.id.confirm);
		nameEdit.setText(userItem.nickname);
		nameEdit.setHint("你的名字");
		nameEdit.setPadding(UIUtils.dip2px(10.0F), 0, 0, 0);
		nameEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		// Input passes UserNameLoginFilter and is capped at 10 characters.
		nameEdit.setFilters(new InputFilter[] { new StringUtils.UserNameLoginFilter(),
				new InputFilter.LengthFilter(10) });
		nameEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				String str = nameEdit.getText().toString();
				// Confirm is enabled only for a changed name of at least two characters. With
				// nickname "Li", typing "L" disables it (length 1), "Li" disables it (unchanged),
				// and "Lia" enables it. This runs only on edits, so the button's first state comes
				// from the layout.
				if (TextUtils.isEmpty(str) || str.equals(userItem.nickname)
						|| str.length() <= 1)
				{
					confirmButton.setEnabled(false);
				}
				else
				{
					confirmButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		confirmButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadDefaultData(2);
			}
		});
	}
}
