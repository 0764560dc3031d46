/*
 * Resolves phone numbers to contact info on a low-priority background thread for a list adapter.
 * lookup answers at once from a synchronized cache, returning ContactInfo.EMPTY on a miss while it
 * caches that marker and queues the number on pending, waking the worker. The run loop drains
 * pending, resolves numbers through ContactHelper, stores results in the cache, and once the queue
 * is empty sends message 1 to LoaderHandler, which refreshes the adapter on the thread that built
 * the loader. start must be called before queued numbers are processed; stop ends the loop.
 */
package com.taldedex.mobile.yjdh.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.model.ContactInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class ContactInfoLoader implements Runnable {

	BaseAdapter adapter = null;
	private Context context;
	/**
	 * Maps phone number to ContactInfo; EMPTY marks a number already queued or not found.
	 */
	private Map cache = Collections.synchronizedMap(new HashMap());
	private Bitmap placeholder;
	private LinkedList pending = new LinkedList();
	private Thread loaderThread;
	private volatile boolean stopped = false;
	/**
	 * Built with no looper argument, so its messages run on the thread that constructed the
	 * loader.
	 */
	private Handler handler = new LoaderHandler(this);

	public ContactInfoLoader(Context context, BaseAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
		Resources res = context.getResources();
		placeholder = BitmapFactory.decodeResource(res, R.drawable.photo_default);
	}
	
	public final ContactInfo lookup(final String phoneNumber) {
		ContactInfo info = null;

		if (TextUtils.isEmpty(phoneNumber)) {
			info = ContactInfo.EMPTY;
		} else {
			info = (ContactInfo) cache.get(phoneNumber);
			if (info == null) {
                // Caching EMPTY before queueing means each number is queued only once; a number
                // the worker cannot resolve stays EMPTY until clearCache.
                info = ContactInfo.EMPTY;
				cache.put(phoneNumber, info);
				synchronized (pending) {
					pending.add(phoneNumber);
					pending.notifyAll();
				}
			}
		}

		return info;
	}

	public final void start() {
		stopped = false;
		loaderThread = new Thread(this);
		loaderThread.setPriority(Thread.MIN_PRIORITY);
		loaderThread.start();
	}

	public final void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		boolean notify = false;
		String phone = null;
		while (!stopped) {
			synchronized (pending) {
				if (!pending.isEmpty()) {
					phone = (String) pending.removeFirst();
				} else {
					// The adapter is refreshed only when the queue runs dry, so a burst of
					// resolved numbers causes a single notifyDataSetChanged.
					if (notify) {
						handler.sendEmptyMessage(1);
						notify = false;
					}
					phone = null;
					try {
						// The one-second timeout makes the loop recheck stopped even when no
						// number is ever queued.
						pending.wait(1000);
					} catch (InterruptedException e) {
						phone = null;
					}
				}
			}

			if (!TextUtils.isEmpty(phone)) {
				ContactInfo cachedInfo = (ContactInfo) cache.get(phone);
				// A non-EMPTY entry was already resolved and only needs a refresh; EMPTY triggers
				// the contact query.
				boolean isAvailable = cachedInfo != null && cachedInfo != ContactInfo.EMPTY;

				if (!isAvailable) {
					ContactInfo info = ContactHelper.lookupContactWithPhoto(context, phone, placeholder);
					if (info != null) {
						cache.put(phone, info);
						isAvailable = true;
					}
				}

				if (isAvailable) {
					notify = true;
				}
			}
		}
	}

	public final void stop() {
		// The interrupt ends a pending wait at once, and the loop then exits on the stopped flag.
		stopped = true;
		if (loaderThread != null) {
			loaderThread.interrupt();
		}
	}

	public final void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}
}
