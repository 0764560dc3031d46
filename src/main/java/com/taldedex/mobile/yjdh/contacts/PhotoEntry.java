/*
 * Per-photo-id cache slot holding a soft bitmap reference and a load state.
 */
package com.taldedex.mobile.yjdh.contacts;

import java.lang.ref.SoftReference;

final class PhotoEntry {

	SoftReference bitmapRef;
	int state;
}
