/*
 * Static helpers for sending SMS and dialing under the 118333 prefix rules, login through
 * MobileServiceClient, saving the user and edition in the com.taldedex.yjdh.config preferences,
 * normalizing numbers with PhonePatterns, and reading the package version and CHANNEL meta-data.
 * Most methods reach the application through YjdhApplication.getInstance, so they need the
 * application's onCreate to have run, or getInstance ends the process. login and saveUser write
 * the same user key that YjdhApplication.onCreate reads back at startup.
 */
package com.taldedex.mobile.yjdh.contacts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.taldedex.mobile.foundation.preferences.PreferencesHelper;
import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.PhonePatterns;
import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.mobile.yjdh.model.Response;
import com.taldedex.mobile.yjdh.model.ServerEdition;
import com.taldedex.mobile.yjdh.model.User;
import com.taldedex.mobile.yjdh.model.UserStatus;

import java.util.ArrayList;
import java.util.regex.Matcher;

public final class AppHelper {

	/**
	 * Returns null without sending only when role is not 3, method is 2, status is 1 or 5, and the
	 * confirm dialog returns 101.
	 */
	public static Uri buildSmsUri(final Context context, final int role,
			final int method, final int status, final String number,
			final String text) {
		if (role != 3
				&& method == 2
				&& isSpecialMode(status)
				&& DialogUtils.showConfirmDialog(context, "确认", "确定使用主号发送？") == 101) {
			return null;
		}

		// number may hold several comma-separated recipients; each is trimmed and kept only if
		// non-empty and a valid global phone number.
		ArrayList<String> addresses = new ArrayList<String>();
		String[] entries = number.split(",");

		for (String source : entries) {
			source = source.trim();
			if (TextUtils.isEmpty(source) || !PhoneNumberUtils.isGlobalPhoneNumber(source)) {
				continue;
			}

			// Method 1 prefixes each kept number with 118333 and drops an entry equal to 118333
			// itself; for example "5551234, 118333" becomes the single address 1183335551234.
			// Other methods send to the numbers as given.
			if (method == 1) {
				if (!"118333".equals(source)) {
					addresses.add("118333" + source);
				}
			} else {
				addresses.add(source);
			}
		}

		return DeviceUtils.sendSms(context, addresses, text, "com.taldedex.mobile.broadcast.smssent");
	}

	/**
	 * Reads the edition saved by saveEdition, or a new default ServerEdition when none is stored.
	 */
	public static ServerEdition getEdition() {
		return (ServerEdition) new PreferencesHelper(YjdhApplication.getInstance(), "com.taldedex.yjdh.config")
				.getValue("edition", ServerEdition.class,
						new ServerEdition());
	}

	/**
	 * Drops at most one trailing asterisk: "123*" gives "123", "12**" gives "12*", and an empty
	 * string stays empty.
	 */
	public static String stripWildcard(String number) {
		int count = number.length();
		if (number.endsWith("*")) {
			count--;
		}
		return number.substring(0, count);
	}

	public static void dialNumber(final Context context, int method, int status,
			final String phone) {
		// Method 2 dials the number as given unless status is 1 or 5 and the dialog returns 101, in
		// which case nothing is dialed. Other methods always dial with the 118333 prefix.
		if (method == 2) {
			if (isSpecialMode(status)
					&& DialogUtils.showConfirmDialog(context, "确认", "确定使用主号拨打？") == 101) {
			} else {
				DeviceUtils.dialPhone(context, phone);
			}
		} else {
			DeviceUtils.dialPhone(context, "118333" + phone);
		}
	}

	public static void saveEdition(final ServerEdition edition) {
		new PreferencesHelper(YjdhApplication.getInstance(), "com.taldedex.yjdh.config").putValue(
				"edition", edition);
	}

	/**
	 * Stores the user under the key that YjdhApplication.onCreate reads on the next start.
	 */
	public static void saveUser(final User user) {
		PreferencesHelper helper = new PreferencesHelper(YjdhApplication.getInstance(),
				"com.taldedex.yjdh.config");
		helper.putValue("user", user);
	}

	/**
	 * 检测是否需要升级
	 */
	public static boolean isUpdateRequired(final int code) {
		boolean updateRequired = false;

		String pkgName = YjdhApplication.getInstance().getPackageName();
		try {
			PackageInfo pi = YjdhApplication.getInstance().getPackageManager().getPackageInfo(
					pkgName, 0);
			// An update is required only when the given code is strictly greater than the
			// installed versionCode: installed 5 with code 6 gives true, code 5 gives false; a
			// failed package lookup gives false.
			if (code > pi.versionCode) {
				updateRequired = true;
			}
		} catch (NameNotFoundException e) {
		}

		return updateRequired;
	}

	/**
	 * 登录系统
	 */
	public final static boolean login(final Context context, final String phone, final String code) {
		boolean handled = false;

		MobileServiceClient client = new MobileServiceClient();

		// Two server steps in order: the verify code is checked first, then login; a non-zero
		// result at either step shows the server's description and returns false.
		Response response = client.checkVerifyCode(phone, code);
		int value = response.getResult().getResultCode();
		if (value != 0) {
			DialogUtils.showMessageDialog(context, response.getResult().getResultDesc());
			return handled;
		}

		response = client.login(phone);
		value = response.getResult().getResultCode();
		if (value != 0) {
			DialogUtils.showMessageDialog(context, response.getResult().getResultDesc());
			return handled;
		}

		User user = new User();
		// Recording the current SIM id lets YjdhApplication.onCreate keep this user after a
		// restart on the same SIM.
		user.setSimNo(DeviceUtils.getSimSubscriberId(context));
		user.setPrimaryNumber(phone);

		// The status fields are copied only if the first result item is a UserStatus; otherwise
		// the user is saved with only the SIM id and primary number.
		UserStatus status = (UserStatus) ConversionUtils.castIfInstance(response.getData()
				.getResultXml().get(0), UserStatus.class);
		if (status != null) {
			user.setStatus(status.status);
			user.setUserType(status.userType);
			user.setWeekendFlag(status.offWeekend);
			user.setPeriodFlag(status.periodFlag);
			user.setSecondaryNumber(status.virtualPhone);
		}
		YjdhApplication.getInstance().setUser(user);
		AppHelper.saveUser(user);
		handled = true;

		return handled;
	}

	public static String getVersionName() {
		// Returned when the package lookup fails.
		String version = "0.0.0";
		try {
			PackageInfo info = YjdhApplication.getInstance().getPackageManager().getPackageInfo(
					YjdhApplication.getInstance().getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
		}
		return version;
	}

	public final static String normalizeNumber(final String phoneNumber) {
		String str = "";
		if (!TextUtils.isEmpty(phoneNumber)) {
			// Separators are stripped first so the prefix pattern can match at the start, then
			// only the first prefix is removed; for example "+86 138-0000-0000" becomes
			// "+8613800000000" and then "13800000000". Empty or null input gives "".
			str = PhonePatterns.PHONE_PREFIX_PATTERN.matcher(
					PhoneNumberUtils.stripSeparators(phoneNumber)).replaceFirst("");
		}
		return str;
	}

	/**
	 * Statuses 1 and 5 make buildSmsUri and dialNumber ask for confirmation before using the
	 * number as given.
	 */
	public static boolean isSpecialMode(final int status) {
		return status == 1 || status == 5;
	}

	public static int getVersionCode() {
		int code = 0;
		try {
			PackageInfo info = YjdhApplication.getInstance().getPackageManager().getPackageInfo(
					YjdhApplication.getInstance().getPackageName(), 0);
			code = info.versionCode;
		} catch (NameNotFoundException e) {
		}

		return code;
	}

	public static String stripPrefix118333(final String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		String str = text;

		// Group 2 is the run of five or more digits after one or more leading 118333 blocks:
		// "11833312345" gives "12345", while "1183331234" has only four digits left, fails to
		// match, and is returned unchanged.
		Matcher matcher = PhonePatterns.PREFIXED_NUMBER_PATTERN.matcher(text);
		if (matcher.find()) {
			str = matcher.group(2);
		}

		return str;
	}

	public static String getChannel() {
		try {
			ApplicationInfo info = YjdhApplication.getInstance().getPackageManager()
					.getApplicationInfo(
							YjdhApplication.getInstance().getPackageName(),
							PackageManager.GET_META_DATA);
			// Missing meta-data makes info.metaData null, which the catch below absorbs, so the
			// default is returned.
			Object value = info.metaData.get("CHANNEL");
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {
		}
		return "C000";
	}
}
