/*
 * Feedback form. onCreate focuses the text box and schedules a SoftInputToggler 100 ms later with
 * whether focus was taken; send needs a non-empty primary number and non-empty text, URL-encodes
 * the text and posts it, finishing only on success. Without a primary number it offers to open
 * LoginActivity instead, and cancel simply finishes.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.LoginActivity;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.contacts.MobileServiceClient;
import com.taldedex.mobile.yjdh.model.Response;

import java.net.URLEncoder;

public class UserSuggestActivity extends ServiceBaseActivity implements View.OnClickListener {
	
	EditText suggestEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_suggest);
		
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);
		
		suggestEdit = (EditText)findViewById(R.id.editSuggest);
		suggestEdit.setFocusable(true);
		suggestEdit.requestFocus();
		
		final boolean isSoftInputVisible = suggestEdit.isFocused();
		// The 100 ms delay runs the toggler after onCreate has returned; it gets the focus state
		// read just above.
		new Handler().postDelayed(new SoftInputToggler(this, isSoftInputVisible), 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			String primaryNumber = getPrimaryNumber();
			if (primaryNumber != null && !primaryNumber.equals("")) {
				String suggest = suggestEdit.getText().toString();
				if (suggest == null || suggest.equals("")) {
					DialogUtils.showMessage(this, "反馈意见内容不能为空.");
					break;
				}
				// The one-argument encode uses the platform default charset, so for example a
				// space is sent as a plus sign.
				suggest = URLEncoder.encode(suggest);
				MobileServiceClient store = getStore();
				Response response = store.feedback(primaryNumber, suggest);
				if (response.getResult().getResultCode() != 0) {
					DialogUtils.showMessage(this, response.getResult().getResultDesc());
				} else {
					DialogUtils.showAlertDialog(this, "提示信息", "您的反馈意见已经成功提交，谢谢!");
					finish();
				}
			} else {
				int result = DialogUtils.showConfirmDialog(this, "确认", "为方便与您联系，请登录后再反馈意见，是否立即登录？");
				// Only 100 opens login; this form stays open either way, so the typed text is
				// kept.
				if (result == 100) {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
			case R.id.btnCancel:
				finish();
				break;
		}
	}
}
