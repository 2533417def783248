/*
 * Groups a phone number into 3, 4 and remaining digits while it is edited, so 13812345678 becomes
 * 138 1234 5678. beforeTextChanged records the kind of edit and the cursor target;
 * afterTextChanged strips spaces, rebuilds the grouping and restores that cursor.
 */
package com.sollenia.marriage.widgets;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneNumberTextWatcher  implements TextWatcher {
	
	/**
	 * 0 is an insertion, 1 a deletion, 2 a replacement of the whole text.
	 */
	private int changeType;
	private int cursorPos;
	private EditText editText;
	
	@Override
	public void afterTextChanged(Editable s) {
		
		String strMobileNumber = s.toString().replace(" ", "");
		final int len = strMobileNumber.length();
		
		StringBuilder strBuf = new StringBuilder();
		
		// On insertion, fewer than 3 digits are left as typed and the cursor is not moved.
		if (changeType == 0) {
			if (len < 3) {
				return;
			}
			
			strBuf.append(strMobileNumber.substring(0, 3));
			strBuf.append(" ");
			if (len < 7) {
				strBuf.append(strMobileNumber.substring(3, len));
			} else {
				strBuf.append(strMobileNumber.substring(3, 7))
					.append(" ")
					.append(strMobileNumber.substring(7, len));
			}
		} else if (changeType == 1) {
			if (len <= 3) {
				strBuf.append(strMobileNumber);
			} else if (len <= 7) {
				strBuf.append(strMobileNumber.substring(0, 3))
					.append(" ")
					.append(strMobileNumber.substring(3, len));
			} else {
				strBuf.append(strMobileNumber.substring(0, 3))
					.append(" ")
					.append(strMobileNumber.substring(3, 7))
					.append(" ")
					.append(strMobileNumber.substring(7, len));
			}
		}
		
		// Writing the text back fires this watcher again as a whole-text replace (type 2), which
		// builds nothing, so that pass ends the recursion.
		if (strBuf.length() != 0 && !strBuf.toString().equals(s.toString())) {
			if (editText != null) {
				editText.setText(strBuf);
			} else {
				s.replace(0, s.length(), strBuf);
			}
		}
		
		if (len != 0) {
			if (editText != null) {
				editText.setSelection(cursorPos);
			} else {
				Selection.setSelection(s, cursorPos);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// A change from index 0 that removes every existing character counts as a whole-text
		// replace.
		if (s.length() == count && start == 0 && count != 0) {
			changeType = 2;
			// Indexes 4 and 9 lie just after the two spaces in 138 1234 5678; a cursor landing
			// there is moved one place.
			if ((cursorPos == 4 && after > 4) || (cursorPos == 9 && after > 9)) {
				cursorPos++;
			}
		} else {
			if (after == 0) {
				changeType = 1;
				cursorPos = start;
				if ((cursorPos == 4 && s.length() >= 4) || (cursorPos == 9 && s.length() >= 9)) {
					cursorPos--;
				}
			} else {
				changeType = 0;
				cursorPos = start + after;
				if ((cursorPos == 4 && s.length() >= 4) || (cursorPos == 9 && s.length() >= 9)) {
					cursorPos++;
				}
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
