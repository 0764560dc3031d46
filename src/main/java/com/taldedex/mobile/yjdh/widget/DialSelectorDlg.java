/*
 * Dialog that shows a number with two dial buttons. The secondary button dials only if
 * AppHelper.isSpecialMode accepts the user's status and otherwise shows a refusal message; the
 * primary button dials without a check. Any click dismisses the dialog. setNumber supplies the
 * number, and onCreate sets the width to 90 percent of the display.
 */
package com.taldedex.mobile.yjdh.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.mobile.yjdh.contacts.AppHelper;

public class DialSelectorDlg extends Dialog implements View.OnClickListener {

	private TextView numberView;
	private String number;
	private Context context;
	
	public DialSelectorDlg(Context context) {
		super(context, R.style.custom_dialog);
		View layout = LayoutInflater.from(context).inflate(R.layout.dial_selector, null);
		layout.findViewById(R.id.btnSecondaryDial).setOnClickListener(this);
		layout.findViewById(R.id.btnPrimaryDial).setOnClickListener(this);
		numberView = (TextView)layout.findViewById(R.id.tvNumber);
		setContentView(layout);
		this.context=context;
	}

	/**
	 * Reads the current user's status from the application; returns true if it is accepted and
	 * otherwise shows a message and returns false.
	 */
	public boolean checkRight()
	{
		int status = YjdhApplication.getInstance().getUser().getStatus();
		if(AppHelper.isSpecialMode(status))
			return true;
		else
			DialogUtils.showMessage(context, "对不起，您不能使用副号业务");
		return false;
	}

	public String getNumber() {
		return number;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSecondaryDial:
			if(checkRight())
				AppHelper.dialNumber(context,1, YjdhApplication.getInstance().getUser().getStatus(), number);
			break;
		case R.id.btnPrimaryDial:
			//主号拨打不做权限判断
			AppHelper.dialNumber(context, 2, YjdhApplication.getInstance().getUser().getStatus(), number);
			break;
		}
		// The dialog closes after either button, even when the secondary dial was refused.
		dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d= wm.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();  
		p.width = (int) (d.getWidth() * 0.9);    //宽度为屏幕的0.9
		getWindow().setAttributes(p); 

	}
	
	public void setNumber(String number) {
		this.number = number;
		numberView.setText(number);
	}
}
