/*
 * Makes a touch on a contact checkbox act as a touch on its parent row.
 */
package com.taldedex.mobile.yjdh.sms;

import android.view.MotionEvent;
import android.view.View;

// 联系人选择多选框的TouchListener
final class ContactCheckTouchListener implements View.OnTouchListener {

	final ContactSelectAdapter adapter;

	ContactCheckTouchListener(ContactSelectAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// 将触点传递给父视图，由父视图点击事件响应，实现有效点击区域的扩大
		((View) v.getParent()).onTouchEvent(event);
		// Returning true consumes the event, so the checkbox never toggles on its own and its
		// state comes only from the row's click handling.
		return true;
	}
}
