/*
 * Runs twice for one image load: first on a worker thread, where it downloads and decodes the
 * bitmap, stores it in the loader's shared cache and posts itself to the main thread; then on the
 * main thread, where it sets the bitmap only if the view still shows a drawable owned by this
 * object. A failed download or decode posts nothing, so the view keeps what it shows.
 */
package com.taldedex.mobile.foundation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * 一次图片加载: 在后台线程下载并解码, 回到主线程时仅当视图仍属于本次加载才显示。
 */
final class BitmapLoadCallback implements Runnable {
    final String url;
    private final ImageLoader loader;
    /**
     * Weak, so a pending load does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> viewRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;

    BitmapLoadCallback(ImageLoader loader, String url, ImageView view) {
        this.loader = loader;
        this.url = url;
        this.viewRef = new WeakReference<ImageView>(view);
    }

    @Override
    public final void run() {
        // A null bitmap marks the background pass; the main-thread pass finds it set.
        if(this.bitmap == null) {
            try {
                InputStream in = new URL(this.url).openStream();
                try {
                    this.bitmap = BitmapFactory.decodeStream(new SkipFullyInputStream(in));
                }
                finally {
                    in.close();
                }
            }
            catch(Exception e) {
            }
            if(this.bitmap != null) {
                synchronized(this.loader.cache) {
                    this.loader.cache.put(this.url, this.bitmap);
                }
                this.handler.post(this);
            }
            return;
        }

        ImageView view = this.viewRef.get();
        if(view != null) {
            Drawable drawable = view.getDrawable();
            if(drawable instanceof OwnedBitmapDrawable && ((OwnedBitmapDrawable)drawable).getOwner() == this) {
                view.setImageBitmap(this.bitmap);
            }
        }
    }
}
