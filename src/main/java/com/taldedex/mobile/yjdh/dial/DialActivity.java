/*
 * Runs the dial tab inside MainActivity. DialPanel digits go into inputField and start a
 * NumberListView search, while CallListView shows recent calls for the service type chosen on the
 * SlipButton; showPanel swaps the two lists. The DialHandler registered with the parent receives
 * tab messages to toggle dialLayout or to dial the typed number. After a dial it sets
 * pendingClear, so the next onPause empties the input.
 */
package com.taldedex.mobile.yjdh.dial;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.widget.ImageButtonEx;
import com.taldedex.mobile.foundation.widget.SlipButton;
import com.taldedex.mobile.foundation.widget.SlipButton.OnSlipListener;
import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.widget.CallListView;
import com.taldedex.mobile.yjdh.widget.DialPanel;
import com.taldedex.mobile.yjdh.widget.DialPanel.OnDialListener;
import com.taldedex.mobile.yjdh.widget.DialSelectorDlg;
import com.taldedex.mobile.yjdh.widget.NumberListView;
import com.taldedex.mobile.yjdh.widget.NumberListView.OnNumberSelectedListener;

public class DialActivity extends ServiceBaseActivity implements
		OnClickListener, OnLongClickListener, OnTouchListener, OnSlipListener,
		OnDialListener,OnNumberSelectedListener {

	EditText inputField;
	View dialLayout;
	View numberLayout;
	private CallListView callListView;
	private NumberListView numberListView;
	private DialSelectorDlg selectorDialog;
	private String searchText;
	private int serviceType = 1;
	
	boolean pendingClear;
	/**
	 * In DialHandler, 0 dials with a login check and mode 1; other values dial with mode 2.
	 */
	int slipIndex = 0;
	
	private final Handler tabHandler = new DialHandler(this);

	/**
	 * 0 shows the call list and 1 the search results; other values change nothing.
	 */
	private void showPanel(int panel) {
		if (panel == 0) {
			callListView.setVisibility(View.VISIBLE);
			numberListView.setVisibility(View.GONE);
		} else if (panel == 1) {
			numberListView.setVisibility(View.VISIBLE);
			callListView.setVisibility(View.GONE);
		}
	}

	// Login check reachable from DialHandler
	boolean checkLogin() {
		return requireLogin(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDel:
			Editable editable = inputField.getText();
			// Removes the current selection, which onDial keeps on the last character, so each
			// press deletes one digit; for example, 1380 becomes 138.
			editable.delete(inputField.getSelectionStart(),inputField.getSelectionEnd());
			searchText = inputField.getText().toString();
			int len = searchText.length();
			// An empty field returns to the call list and hides the number bar.
			if (len == 0) {
				inputField.setSelection(0, 0);
				showPanel(0);
				numberLayout.setVisibility(View.GONE);
			} else {
				// Reselects the new last character for the next press and reruns the search.
				inputField.setSelection(len - 1,len);
				numberListView.startSearch(searchText);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial);

		selectorDialog = new DialSelectorDlg(this);
		inputField = (EditText) findViewById(R.id.edtNumber);
		ImageButtonEx btnDel = (ImageButtonEx) findViewById(R.id.btnDel);
		btnDel.setOnClickListener(this);
		btnDel.setOnLongClickListener(this);
		((DialPanel)findViewById(R.id.dialPanel)).setOnDialListener(this);
		dialLayout = findViewById(R.id.dialLayout);
		numberLayout = findViewById(R.id.numberLayout);

		((MainActivity) getParent()).setTabHandler(tabHandler);

		callListView = (CallListView) findViewById(R.id.lvCall);
		callListView.setOnTouchListener(this);
		
		// 1 matches the SlipButton's starting index 0 as mapped in onSlip.
		callListView.startQuery(1);
		callListView.setOnMyItemClickListener(new DialItemClickListener(this));

		numberListView = (NumberListView) findViewById(R.id.lvNumber);
		numberListView.setOnTouchListener(this);
		numberListView.setOnNumberSelectedListener(this);

		SlipButton slipButton = (SlipButton) findViewById(R.id.slipbtnService);
		slipButton.setOnSlipListener(this);
	}	

	@Override
	public void onDial(String buttonNumber) {
		numberLayout.setVisibility(View.VISIBLE);
		inputField.append(buttonNumber);
		int len = inputField.getText().length();
		// Keeps the appended digit selected for btnDel, then searches and switches to the results
		// list.
		inputField.setSelection(len - 1, len);
		searchText = inputField.getText().toString();
		numberListView.startSearch(searchText);
		showPanel(1);
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.btnDel) {
			inputField.setText("");
			numberLayout.setVisibility(View.GONE);
			DeviceUtils.vibrate2(this);
			showPanel(0);
		}
		// Returns false, leaving the long press unconsumed.
		return false;
	}

	@Override
	public void onNumberSelected(String name, String number) {
		inputField.setText(number);
		// searchText is the text typed before the pick; for example, 138 in 13812345678 gives
		// index 0 and selects 12345678, the untyped rest.
		int index = number.indexOf(searchText);
		int selStart = index + searchText.length();
		int selEnd = number.length();
		// When the typed text reaches the end, the last character is selected instead of an empty
		// range.
		if (selStart == selEnd)
			--selStart;
		inputField.setSelection(selStart, selEnd);
		dialLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		// DialHandler sets this after a dial; the field is cleared after waiting one second on the
		// calling thread.
		if (pendingClear) {
			try {
				Thread.sleep(1000);
				inputField.setText("");
				numberLayout.setVisibility(View.GONE);
				showPanel(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A pause without a new dial keeps the typed number.
		pendingClear = false;
		super.onResume();
	}

	@Override
	public void onSlip(int index) {
		// Index 0 selects service type 1 and any other index type 2; the call list is requeried
		// for the chosen type.
		if (index == 0) {
			serviceType = 1;
			callListView.startQuery(1);
		} else {
			serviceType = 2;
			callListView.startQuery(2);
		}
		slipIndex = index;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Dragging either list hides the dial layout and tells the parent tab; returning false
		// lets the list still handle the touch.
		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			if (dialLayout.getVisibility() == View.VISIBLE) {
				dialLayout.setVisibility(View.GONE);
				((MainActivity) getParent()).notifyTab(View.GONE);
			}
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
