/*
 * Visitor sign-up: the user enters the local number, requests a verification code, then submits
 * the code to log in through AppHelper. What follows depends on the status the login leaves on the
 * application user: 1 goes straight to MainActivity, 4 sends the activation SMS, and 1015 first
 * applies for a secondary number, then sends that SMS and opens the result screen. The submit
 * button is enabled only while the agreement link reports agreement, and codeStatus blocks
 * submitting until a code request has succeeded.
 */
package com.taldedex.mobile.yjdh.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.ActivityStack;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.LoginActivity;
import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.mobile.yjdh.contacts.AppHelper;
import com.taldedex.mobile.yjdh.contacts.MobileServiceClient;
import com.taldedex.mobile.yjdh.model.Response;
import com.taldedex.mobile.yjdh.model.User;
import com.taldedex.mobile.yjdh.widget.AgreementLink;

public class VisitorRegActivity extends ServiceBaseActivity implements View.OnClickListener, AgreementLink.OnAgreementListener {
	
	private static final int CODE_UNKNOWN  = -1;
	private static final int CODE_SENT     = 1;
	
	private EditText userNoEdit;
	private EditText checkCodeEdit;
	private View submitButton;
	
	/**
	 * Becomes CODE_SENT once the server accepts a code request, not when a code is checked.
	 * Nothing sets it back to CODE_UNKNOWN.
	 */
	private int codeStatus = CODE_UNKNOWN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.visitor_reg);
		submitButton = findViewById(R.id.btnReg);
		submitButton.setOnClickListener(this);
		findViewById(R.id.btnCheckCode).setOnClickListener(this);
		
		userNoEdit = (EditText)findViewById(R.id.edtUserNo);
		checkCodeEdit = (EditText)findViewById(R.id.edtCheckCode);
		
		AgreementLink agreementLink = (AgreementLink)findViewById(R.id.agreementLink);
		agreementLink.setOnAgreementListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.btnCheckCode:
			String userNo = userNoEdit.getText().toString();
			if (TextUtils.isEmpty(userNo)) {
				DialogUtils.showMessage(this, "本机号码不能为空");
			} else {
				// The button is disabled for the duration of the call and enabled again
				// afterwards, whatever the result.
				v.setEnabled(false);
				MobileServiceClient client = getStore();
				Response response = client.sendSms(userNo);
				v.setEnabled(true);
				if (response.getResult().getResultCode() != 0) {
					DialogUtils.showMessage(this, response.getResult().getResultDesc());
				} else {
					codeStatus = CODE_SENT;
					DialogUtils.showMessage(this, "验证码将以短信方式发送到指定号码终端，请注意查收!");
				}
			}
			break;
			
		case R.id.btnReg:
			// Because the flag stays set, a later change to the number field does not require a
			// new code request.
			if (codeStatus == CODE_UNKNOWN) {
				DialogUtils.showMessage(this, "验证前请先获取验证码");
			} else {
				String checkCode = checkCodeEdit.getText().toString();
				if (TextUtils.isEmpty(checkCode)) {
					DialogUtils.showMessage(this, "验证码不能为空");
				} else {
					DialogUtils.showProgressDialog(this, "正在提交申请，请稍后...");
					// Logs in with the number currently in the field, which need not be the one
					// the code was requested for.
					boolean loginState = AppHelper.login(this, userNoEdit.getText().toString(), checkCode);
					if (loginState) {
						User user = YjdhApplication.getInstance().getUser();
						switch (user.getStatus()) {
							
							// 本机号码为注册用户
							case 1:
								DialogUtils.showMessage(this, "您已经是注册用户，欢迎使用。");
								// If the screen below this one is a LoginActivity it is closed
								// too, so going back from MainActivity does not return to login.
								Activity previousActivity = ActivityStack.getPreviousActivity();
								startActivity(new Intent(this, MainActivity.class));
								if (previousActivity != null && previousActivity.getClass() == LoginActivity.class) {
									ActivityStack.finishActivity(previousActivity);
								}
								finish();
								break;
							
							// 本机号码为激活用户
							case 4:
								// 发送激活请求短信。
				                DeviceUtils.sendSmsToAddresses(this, new String[]{"10659499"}, "D", "com.taldedex.mobile.broadcast.smssent");
				                user.setStatus(4);
								startActivity(new Intent(this, MainActivity.class));
								DialogUtils.showMessage(this, "激活短信已发送，请关注确认短信，确认完成后即可正常使用。");
								finish();
								break;
								
							// 本机号码为未注册用户
							
							case 1015:
								// send reg request
								Response response = getStore().applyVirtualNo(getPrimaryNumber());
								if (response.getResult().getResultCode() != 0) {
									DialogUtils.showMessage(this, response.getResult().getResultDesc());
									// Leaves only the status switch; the progress dialog is still
									// dismissed below and this screen stays open for another try.
									break;
								}
								user.setSecondaryNumber(response.getResult().getVirtualno());
								
								// send activation request
								DeviceUtils.sendSmsToAddresses(this, new String[]{"10659499"}, "D", "com.taldedex.mobile.broadcast.smssent");
								user.setStatus(4);
								
								startActivity(new Intent(this, MainActivity.class));
								// Started after MainActivity so the result screen lies on top,
								// with MainActivity beneath it once it is closed.
								startActivity(new Intent(this, RegResultActivity.class));
								finish();
								break;
								
							// 无法验证结果
							default:
								// Any other status gets no message and no navigation; the screen
								// simply stays open.
								break;
						}
					}
					// Dismissed on every path through the submit branch, including a failed login
					// and a failed application.
					DialogUtils.dismissProgressDialog();		
				}
			}
			break;
		}
	}

	@Override
	public void onAgreeChanged(boolean isAgree) {
		submitButton.setEnabled(isAgree);
	}
	
}
