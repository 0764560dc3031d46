/*
 * Background HandlerThread that queries contact photo rows for ContactPhotoManager. Each enqueue
 * posts a message to its own looper; handleMessage picks the pending photo ids whose cache entry
 * is in state 0, marks them 1, fetches them from the contacts Data table in one query, and stores
 * a state-2 entry per id unless the manager is paused, with a decoded bitmap when the row has
 * photo bytes. It then posts message 2 to the manager's handler so waiting views are rebound on
 * the manager's thread.
 */
package com.taldedex.mobile.yjdh.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

final class PhotoQueryThread extends HandlerThread implements Handler.Callback {

	final ContactPhotoManager manager;
	private Handler handler;
	private final ContentResolver resolver;
	private final StringBuilder selection = new StringBuilder();
	private final ArrayList pendingIds = new ArrayList();
	private final ArrayList pendingIdStrings = new ArrayList();
	
	public PhotoQueryThread(final ContactPhotoManager manager, final ContentResolver resolver) {
		super("ContactPhotoLoader");
		this.manager = manager;
		this.resolver = resolver;
	}

	public final void enqueue() {
		if (handler == null) {
			// Created lazily because getLooper waits for the started thread to prepare its looper.
			handler = new Handler(getLooper(), this);
		}
		handler.sendEmptyMessage(0);
	}

	@Override
	public final boolean handleMessage(Message msg) {
		pendingIds.clear();
		pendingIdStrings.clear();

		Iterator it = manager.pendingViews.values().iterator();
		while (it.hasNext()) {
			Long photoId = (Long) it.next();
			PhotoEntry photoEntry = (PhotoEntry) manager.bitmapCache
					.get(photoId);
			if (photoEntry != null) {
				// Only state-0 entries are taken, so ids already queried are not sent twice in one
				// pass.
				if (photoEntry.state == 0) {
					photoEntry.state = 1;
					pendingIds.add(photoId);
					pendingIdStrings.add(photoId.toString());
				}
			}
		}

		int size = pendingIds.size();
		if (size != 0) {
			// One placeholder per id keeps the values as query arguments: three ids give "_id
			// IN(?,?,?)" with the ids as strings.
			this.selection.setLength(0);
			this.selection.append("_id IN(");
			for (int i = 0; i < size; i++) {
				if (i != 0) {
					selection.append(',');
				}
				selection.append('?');
			}
			selection.append(')');
			Cursor allCursor = null;
			try {
				allCursor = resolver.query(
						android.provider.ContactsContract.Data.CONTENT_URI,
						this.manager.projection,
						this.selection.toString(),
						(String[])this.pendingIdStrings.toArray(ContactPhotoManager.EMPTY_ARGS),
						null
				);
				if (allCursor != null) {
					while (allCursor.moveToNext()) {
						Long photoId = allCursor.getLong(0);
						byte[] photoData = allCursor.getBlob(1);
						// While paused no entries are written, so bitmaps are not stored after
						// pause or clear.
						if (!manager.paused) {
							PhotoEntry entry = new PhotoEntry();
							entry.state = 2;
							if (photoData != null) {
								try {
									Bitmap bitmap = BitmapFactory
											.decodeByteArray(photoData, 0,
													photoData.length, null);
									// A failed decode leaves bitmapRef null, so the entry reads as
									// no photo and shows the placeholder.
									entry.bitmapRef = new SoftReference(bitmap);
								} catch (OutOfMemoryError e) {
								}
							}
							manager.bitmapCache.put(photoId, entry);
						}
						// Ids left in pendingIds after the loop had no row and are treated below
						// as having no photo.
						pendingIds.remove(photoId);
					}
				}
			} finally {
				if (allCursor != null) {
					allCursor.close();
				}
			}
			// 对于没有头像的联系人，并不会在上面从数据库加载，
			// 因此临时加存进缓存中
			size = pendingIds.size();
			// A state-2 entry without a bitmap makes bindCachedOrPlaceholder show the placeholder
			// and stop waiting for these ids.
			for (int i = 0; i < size; i++) {
				Long photoId = (Long) pendingIds.get(i);
				if (!manager.paused) {
					PhotoEntry entry = new PhotoEntry();
					entry.state = 2;
					manager.bitmapCache.put(photoId, entry);
				}
			}
		}
		// Sent even when nothing was queried, so the manager always rebinds and decides whether
		// another pass is needed.
		manager.handler.sendEmptyMessage(2);
		return true;
	}
}
