/*
 * Hosts four tabs whose indices match the radio buttons in radioIds, forwards the options menu to
 * whichever tab activity is showing, and relays dial-tab clicks and keypad state through two
 * handlers. It also watches the SMS provider to keep an unread count on the SMS button, and on
 * creation starts contact sync and, when a user exists, the network listening service.
 */
package com.taldedex.mobile.yjdh;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.widget.SlipButton;
import com.taldedex.mobile.yjdh.config.ConfigActivity;
import com.taldedex.mobile.yjdh.contact.ContactActivity;
import com.taldedex.mobile.yjdh.contacts.ContactSyncStarter;
import com.taldedex.mobile.yjdh.dial.DialActivity;
import com.taldedex.mobile.yjdh.widget.SmsListView;

/**
 * 主界面: 拨号, 联系人, 信息, 设置四个标签。再次点击拨号标签时通知拨号界面拨打或切换键盘。
 */
public class MainActivity extends TabActivity implements View.OnClickListener,
		SlipButton.OnSlipListener {

	private static final Uri SMS_URI = Uri.parse("content://sms");

	/**
	 * Order must match the order tabs are added in onCreate, since onClick uses the array index as
	 * the tab index.
	 */
	final int[] radioIds = { R.id.rbDial, R.id.rbContact, R.id.rbSms, R.id.rbConfig };

	/**
	 * Supplied by the dial tab through setTabHandler; while it is null, dial clicks only switch
	 * tabs.
	 */
	private Handler tabHandler;
	private final Handler mainHandler = new MainTabHandler(this);
	private MainContentObserver contentObserver;
	private String smsLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("dial").setIndicator("dial")
				.setContent(new Intent(this, DialActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("contact").setIndicator("contact")
				.setContent(new Intent(this, ContactActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("sms").setIndicator("sms").setContent(R.id.smsLayout));
		tabHost.addTab(tabHost.newTabSpec("config").setIndicator("config")
				.setContent(new Intent(this, ConfigActivity.class)));
		for (int id : radioIds) {
			findViewById(id).setOnClickListener(this);
		}
		((SlipButton) findViewById(R.id.slipbtnSms)).setOnSlipListener(this);

		// The plain label is kept so each recount replaces the earlier "(n)" instead of adding to
		// it.
		smsLabel = ((RadioButton) findViewById(R.id.rbSms)).getText().toString();
		contentObserver = new MainContentObserver(this, new Handler());
		getContentResolver().registerContentObserver(SMS_URI, true, contentObserver);
		updateUnreadCount();

		ContactSyncStarter.startContactSync(this);
		if (YjdhApplication.getInstance().getUser() != null) {
			startService(new Intent(this, NetListenService.class));
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered here to match the registration in onCreate.
		getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		TabHost tabHost = getTabHost();
		for (int i = 0; i < radioIds.length; i++) {
			if (radioIds[i] == v.getId()) {
				// 已选中时拨号(1), 切换过来时显示键盘(0)并恢复拨号图标
				if (i == 0 && tabHandler != null) {
					// Read before setCurrentTab, so this tells a repeat click on the dial tab from
					// a switch to it.
					if (tabHost.getCurrentTab() == 0) {
						tabHandler.sendEmptyMessage(1);
					} else {
						tabHandler.sendEmptyMessage(0);
						notifyTab(View.VISIBLE);
					}
				}
				tabHost.setCurrentTab(i);
				// Rebuilds the menu from the tab that is now current.
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * 选项菜单(菜单键或操作栏的溢出菜单)是当前标签界面的菜单; 信息标签没有界面, 菜单为空。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Activity tab = getTabActivity();
		return tab == null || tab.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Activity tab = getTabActivity();
		return tab == null || tab.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Activity tab = getTabActivity();
		return tab != null && tab.onOptionsItemSelected(item);
	}

	private Activity getTabActivity() {
		return getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
	}

	/**
	 * Slip position 0 queries with 1, any other position with 2.
	 */
	@Override
	public void onSlip(int index) {
		((SmsListView) findViewById(R.id.lvSms)).startQuery(index == 0 ? 1 : 2);
	}

	public void setTabHandler(Handler handler) {
		this.tabHandler = handler;
	}

	/**
	 * 拨号键盘显示状态变化时更新拨号标签的图标。
	 */
	public void notifyTab(int visibility) {
		// Sends message 2 to mainHandler with the visibility in arg1.
		mainHandler.obtainMessage(2, visibility, 0).sendToTarget();
	}

	/**
	 * 在信息标签上显示未读短信数量。
	 */
	void updateUnreadCount() {
		int count = 0;
		Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "_id" }, "read=0", null, null);
		if (cursor != null) {
			// Counts rows of unread inbox messages, and a null cursor leaves the count at 0; with
			// label "SMS" and 3 unread the button reads "SMS(3)".
			count = cursor.getCount();
			cursor.close();
		}
		((RadioButton) findViewById(R.id.rbSms)).setText(count > 0 ? String.format("%s(%d)",
				smsLabel, count) : smsLabel);
	}
}
