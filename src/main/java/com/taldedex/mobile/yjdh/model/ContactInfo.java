/*
 * Plain holder for a contact found by number.
 */
package com.taldedex.mobile.yjdh.model;

import android.graphics.Bitmap;

/**
 * 按号码查到的联系人。serviceType 1 为副号联系人(名称以 '*' 结尾), 2 为其它。
 */
public class ContactInfo {
	/**
	 * Shared instance whose fields stay at their defaults.
	 */
	public static final ContactInfo EMPTY = new ContactInfo();

	public long contactId;
	public String displayName;
	public String number;
	public int type;
	public int serviceType;
	public Bitmap photo;
}
