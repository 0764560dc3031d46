/*
 * A BitmapDrawable that refers to its BitmapLoadCallback only through a weak reference, so the
 * drawable does not keep that owner from being garbage collected.
 */
package com.taldedex.mobile.foundation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

final class OwnedBitmapDrawable extends BitmapDrawable {
    private final WeakReference ownerRef;

    public OwnedBitmapDrawable(Context context, BitmapLoadCallback owner,
            Bitmap bitmap) {
        super(context.getResources(), bitmap);
        this.ownerRef = new WeakReference(owner);
    }

    public final BitmapLoadCallback getOwner() {
        // Returns null once the owner has been collected.
        return (BitmapLoadCallback) this.ownerRef.get();
    }
}
