/*
 * Binds contact photos to ImageViews by photo id, showing a placeholder until a bitmap is cached.
 * loadPhoto records unbound views in pendingViews and posts message 1, which starts
 * PhotoQueryThread if needed and asks it to query; that thread fills bitmapCache and posts message
 * 2, which rebinds waiting views. Both threads share the two maps, and each PhotoEntry's state
 * moves from 0, needing a query, to 1, queried, to 2, result stored. pause stops new loads and
 * binding, resume reschedules views still waiting, and clear quits the thread and empties both
 * maps.
 */
package com.taldedex.mobile.yjdh.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.widget.ImageView;

import com.taldedex.mobile.R;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ContactPhotoManager implements Handler.Callback {

    private final int placeholderRes;
	private final Context context;
	final String[] projection = {
            Photo._ID, Photo.PHOTO
    };
	/**
	 * Photo id to PhotoEntry; a state-2 entry with no bitmap reference means the contact has no
	 * photo.
	 */
	final ConcurrentHashMap bitmapCache = new ConcurrentHashMap();
	final ConcurrentHashMap pendingViews = new ConcurrentHashMap();
	final Handler handler = new Handler(this);
	static final String[] EMPTY_ARGS = new String[0];
	private PhotoQueryThread loaderThread;
	private boolean loadScheduled;
	boolean paused;
	
	public ContactPhotoManager(Context context) {
		this.placeholderRes = R.drawable.photo_default;
		this.context = context;
	}

	/**
	 * Returns true only when the view got its final image: a cached bitmap, or the placeholder for
	 * a photo known to be absent. A new id gets a fresh state-0 entry.
	 */
	private boolean bindCachedOrPlaceholder(ImageView view, long photoId) {
		boolean loaded = false;

		PhotoEntry entry = (PhotoEntry) bitmapCache.get(photoId);
		if (entry == null) {
			entry = new PhotoEntry();
			bitmapCache.put(photoId, entry);
		} else if (entry.state == 2) {
			if (entry.bitmapRef == null) {
				view.setImageResource(placeholderRes);
				loaded = true;
			} else {
				Bitmap bitmap = (Bitmap) entry.bitmapRef.get();
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
					loaded = true;
				} else {
					// The soft reference was cleared by the garbage collector, so the photo must
					// be queried again.
					entry.bitmapRef = null;
				}
			}
		}

		if (!loaded) {
			view.setImageResource(placeholderRes);
			// Any entry not bound here, including one already marked 1, is reset to 0 so the next
			// query pass picks it up.
			entry.state = 0;
		}

		return loaded;
	}

    /**
     * loadScheduled keeps repeated calls from posting more than one message 1 before it is
     * handled.
     */
    private void scheduleLoad() {
        if (!loadScheduled) {
            loadScheduled = true;
            handler.sendEmptyMessage(1);
        }
    }

	public final void clear() {
		// Setting paused stops the worker from writing entries and the handler from scheduling
		// until resume.
		paused = true;
		if (loaderThread != null) {
			loaderThread.quit();
			loaderThread = null;
		}
		pendingViews.clear();
		bitmapCache.clear();
	}

	public final void loadPhoto(ImageView imageView, long photoId) {
		if (photoId == 0L) { // 没有头像
			imageView.setImageResource(placeholderRes);
			pendingViews.remove(imageView);
		} else if (bindCachedOrPlaceholder(imageView, photoId)) {
			// 缓存中已经找到，会自动绑定图片到view
			pendingViews.remove(imageView);
		} else {
			// 加入到待加载队列
			pendingViews.put(imageView, photoId);
			if (!paused) {
				scheduleLoad();
			}
		}
	}

	public final void pause() {
		paused = true;
	}

    public final void resume() {
    	paused = false;
		if (!pendingViews.isEmpty()) {
			// 暂停期间未调度的加载在此补上
			scheduleLoad();
		}
	}

	@Override
	public final boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case 1:
			// Cleared first so a later loadPhoto or resume can schedule the next pass.
			loadScheduled = false;
			if (!paused) {
				if (loaderThread == null) {
					loaderThread = new PhotoQueryThread(this , context
							.getContentResolver());
					loaderThread.start();
				}
				loaderThread.enqueue();
			}
			break;
		case 2:
			if (paused) {
				// 由于由后台线程发送消息，应考虑处于暂停状态
				// 时不再展现图片。
			} else {
				Iterator iterator = pendingViews.keySet().iterator();
				while (iterator.hasNext()) {
					ImageView key = (ImageView) iterator.next();
					Long photoId = (Long) pendingViews.get(key);
					// Views whose photo arrived are removed; the rest stay pending and trigger
					// another pass below.
					if (bindCachedOrPlaceholder(key, photoId)) {
						iterator.remove();
					}
				}

				// 仍有未绑定的视图时继续加载
				if (!pendingViews.isEmpty()) {
					scheduleLoad();
				}
			}
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}
}
