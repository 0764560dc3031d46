/*
 * Application class holding the process-wide instance and the signed-in user. onCreate must run
 * before getInstance is used, since getInstance ends the process while no instance is set. Startup
 * installs the crash handler, loads the saved edition, and restores the saved user only if it
 * belongs to the current SIM.
 */
package com.taldedex.mobile.yjdh;

import android.app.Application;
import android.os.Build;

import com.taldedex.mobile.foundation.preferences.PreferencesHelper;
import com.taldedex.mobile.foundation.util.ActivityStack;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.yjdh.contacts.AppHelper;
import com.taldedex.mobile.yjdh.model.ServerEdition;
import com.taldedex.mobile.yjdh.model.User;

public class YjdhApplication extends Application {
	private static YjdhApplication instance = null;

	/**
	 * A null instance means onCreate has not run, and the process is exited instead of returning
	 * null.
	 */
	public static YjdhApplication getInstance() {
		if (instance == null) {
			System.exit(0);
		}
		return instance;
	}

	public static ActivityStack getActivityStack() {
		return ActivityStack.getInstance();
	}

	public static void exitApp() {
		ActivityStack.getInstance().finishAll();
		System.exit(0);
	}

	private User user;

	public final void setUser(User user) {
		this.user = user;
	}

	public final User getUser() {
		return this.user;
	}
	
	

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		new CrashRestartHandler().install(this);
		// On SDK levels below FROYO, HTTP keep-alive is switched off for the whole process.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
		
		this.edition = AppHelper.getEdition();

		String simNo = DeviceUtils.getSimSubscriberId(this);
		PreferencesHelper helper = new PreferencesHelper(getInstance(),
				"com.taldedex.yjdh.config");
		User u = (User) helper.getValue("user", User.class, null);
		// A saved user whose SIM subscriber id differs from the current SIM is dropped, so a
		// swapped SIM starts with no user; login stores the SIM id that this check compares.
		if (u != null && !u.getSimNo().equals(simNo)) {
			u = null;
		}

		this.user = u;
	}

	
	private ServerEdition edition;

}
