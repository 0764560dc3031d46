/*
 * Compound widget that inflates a check box and a label, turns the label's tail into a link that
 * opens AgreementActivity, and reports each check-box change to an optional listener. The
 * constructor builds everything. setOnAgreementListener can be called at any time, but changes
 * made before it is called are not reported.
 */
package com.taldedex.mobile.yjdh.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.config.AgreementActivity;

public class AgreementLink extends LinearLayout implements CompoundButton.OnCheckedChangeListener 
{
	Context context;
	
	private AgreementLink.OnAgreementListener listener = null;
	
	public AgreementLink(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		LayoutInflater li= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = li.inflate( R.layout.agreement_link, this, true );
		
		TextView tvLink = (TextView)root.findViewById(R.id.tvLink);
		tvLink.setText("\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u670d\u52a1\u534f\u8bae");
		// Setting a movement method makes the TextView keep its text as a Spannable, which the
		// cast below relies on. It also lets taps on the span reach onClick.
		tvLink.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable sp = (Spannable) tvLink.getText();
		// The span runs from index 7 to the end of the label, so only that tail is clickable,
		// underlined and drawn in rgb(255, 153, 0).
		sp.setSpan(new ClickableSpan(){
			public void onClick( View view )
			{
				AgreementLink.this.context.startActivity(new Intent(AgreementLink.this.context, AgreementActivity.class));
			}
			public void updateDrawState(TextPaint ds)
			{
				ds.setColor(Color.rgb(0xff, 0x99, 0));
				ds.setUnderlineText(true);
			}
		}, 7, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		CheckBox chkAgree = (CheckBox)findViewById(R.id.chkAgree);
		chkAgree.setOnCheckedChangeListener(this);
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if( listener != null )
		{
			listener.onAgreeChanged(isChecked);
		}
	}
	
	public void setOnAgreementListener(AgreementLink.OnAgreementListener listener)
	{
		this.listener = listener;
	}

	public interface OnAgreementListener
	{
		public void onAgreeChanged(boolean isAgree);
	}
}
