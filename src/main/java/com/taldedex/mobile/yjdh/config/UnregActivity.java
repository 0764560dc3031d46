/*
 * Unsubscribe screen. onCreate sets the result to canceled up front and picks the intro text by
 * user type; on confirmation, type 0 users unsubscribe by SMS and type 1 users through the service
 * client. Both success paths set the user status to 1015, return RESULT_OK and finish, so the
 * caller sees OK only after the SMS was sent or the server accepted the request.
 */
package com.taldedex.mobile.yjdh.config;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.mobile.yjdh.contacts.MobileServiceClient;
import com.taldedex.mobile.yjdh.model.Response;

public class UnregActivity extends ServiceBaseActivity implements View.OnClickListener {
	
	@Override
	public void onClick(View v) {
		int result = DialogUtils.showConfirmDialog(this, "确认", "确定退订一机多号业务？");
		// Only a dialog result of 100 goes on; any other value leaves the screen open.
		if (result == 100) {
            // User types other than 0 and 1 match no case, so confirming does nothing for them.
            switch (YjdhApplication.getInstance().getUser().getUserType()) {
            case 0:
            	DeviceUtils.sendSmsToAddresses(this, new String[]{"10659499"}, "QXD", "com.taldedex.mobile.broadcast.smssent");
            	// Type 0 reports success once the SMS is handed off, without waiting for the
            	// reply.
            	DialogUtils.showAlertDialog(this, "信息", "短信已成功发送，稍后您将收到回复短信。");
            	YjdhApplication.getInstance().getUser().setStatus(1015);
            	setResult(Activity.RESULT_OK);
            	finish();
            	break;
            	
            case 1:
            	DialogUtils.showProgressDialog(this, "正在执行操作，请稍后...");
            	MobileServiceClient client = getStore();
    			Response response = client.quitVirtualNo(getPrimaryNumber(), "", "");
    			// Dismissed before the result is checked, so the progress dialog closes on both
    			// outcomes.
    			DialogUtils.dismissProgressDialog();
    			if (response.getResult().getResultCode() != 0) {
    				DialogUtils.showMessage(this, response.getResult().getResultDesc());
    			} else {
    				DialogUtils.showAlertDialog(this, "信息", "业务退订成功，感谢您的使用。");
    				YjdhApplication.getInstance().getUser().setStatus(1015);
    				setResult(Activity.RESULT_OK);
                	finish();
    			}
            	break;
            }
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_unreg);
		View btnUnreg = findViewById(R.id.btnUnreg);
		btnUnreg.setOnClickListener(this);
		
		TextView tvIntro = (TextView)findViewById(R.id.tvIntro);
		int resid = YjdhApplication.getInstance().getUser().getUserType() == 0 ? R.string.config_unreg_new_intro : R.string.config_unreg_old_intro;
		tvIntro.setText(Html.fromHtml(getResources().getText(resid).toString()));
		
		// Set before any click so leaving by back returns canceled; only the success paths replace
		// it with OK.
		setResult(Activity.RESULT_CANCELED);
	}

}
