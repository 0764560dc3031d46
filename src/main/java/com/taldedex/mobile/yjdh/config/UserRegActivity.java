/*
 * Registration or activation screen driven by the application user's status. onCreate adapts the
 * hint, title and button text for status 4 or 1015, and the agreement link enables the button only
 * while agreement is reported. Clicking with status 1015 applies for a secondary number through
 * the service client and opens the result screen; any other status only shows a message. Both of
 * those paths then send the same SMS, set status 4 and finish.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.mobile.yjdh.contacts.MobileServiceClient;
import com.taldedex.mobile.yjdh.model.Response;
import com.taldedex.mobile.yjdh.model.User;
import com.taldedex.mobile.yjdh.widget.AgreementLink;

public class UserRegActivity extends ServiceBaseActivity implements View.OnClickListener, AgreementLink.OnAgreementListener {
	
	private Button registerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reg);
		
		Intent intent = getIntent();
		TextView tvHint = (TextView)findViewById(R.id.tvHint);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		// The hint is shown unless the intent passes showHint as false.
		tvHint.setVisibility(intent.getBooleanExtra("showHint", true) ? View.VISIBLE : View.GONE);
		
		registerButton = (Button)findViewById(R.id.btnReg);
		registerButton.setOnClickListener(this);
		
		int userStatus = YjdhApplication.getInstance().getUser().getStatus();
		// Statuses other than 4 and 1015 keep the texts from the layout.
		switch (userStatus) {
		case 4:
			tvHint.setText(R.string.preregistration_hint);
			tvTitle.setText("激活提示");
			registerButton.setText("激活副号");
			break;
		
		// 未注册用户
		case 1015:
			tvHint.setText(R.string.unregistration_hint);
			tvTitle.setText("申请提示");
			registerButton.setText("申请副号");
			break;
		}
		
		AgreementLink agreementLink = (AgreementLink)findViewById(R.id.agreementLink);
		agreementLink.setOnAgreementListener(this);
	}

	@Override
	public void onClick(View v) {
		User user = YjdhApplication.getInstance().getUser();
		if (user.getStatus() == 1015) {
			DialogUtils.showProgressDialog(this, "正在提交申请，请稍后...");
			MobileServiceClient client = getStore();
			Response response = client.applyVirtualNo(getPrimaryNumber());
			
			DialogUtils.dismissProgressDialog();
			
			if (response.getResult().getResultCode() != 0) {
				DialogUtils.showMessage(this, response.getResult().getResultDesc());
				// A failed application returns here, skipping the SMS, the status change and
				// finish, so the user can try again.
				return;
			} else {
				user.setSecondaryNumber(response.getResult().getVirtualno());
				
				// server request success, goto result activity.
				Intent intent = new Intent(this, RegResultActivity.class);
				startActivity(intent);
			}
		} else {
			DialogUtils.showMessage(this, "激活短信已发送，请关注确认短信，确认完成后即可正常使用。");
		} 
		// Reached after a successful application as well as for every status other than 1015.
		DeviceUtils.sendSmsToAddresses(this, new String[]{"10659499"}, "D", "com.taldedex.mobile.broadcast.smssent");
		user.setStatus(4);
		finish();
	}

	@Override
	public void onAgreeChanged(boolean isAgree) {
		// The button follows each agreement change the link reports; before the first one it keeps
		// its state from the layout.
		registerButton.setEnabled(isAgree);
	}
}
