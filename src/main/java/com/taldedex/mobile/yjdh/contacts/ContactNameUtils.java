/*
 * Thin wrapper that hands name restoring to AppHelper.
 */
package com.taldedex.mobile.yjdh.contacts;

/**
 * 联系人名称工具。
 */
public final class ContactNameUtils {
	/**
	 * 去掉副号联系人名称末尾的标记 '*'。
	 */
	public static String restoreName(String name) {
		return AppHelper.stripWildcard(name);
	}
}
