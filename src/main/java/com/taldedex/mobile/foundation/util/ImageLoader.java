/*
 * Shows a bitmap for an ImageView by url, either from the shared cache at once or as a default
 * image while a background thread fetches it. Loading only starts after setState(CORRECT); until
 * then every uncached request shows the default.
 */
package com.taldedex.mobile.foundation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * 图片加载器: 为ImageView下载图标, 下载期间显示默认图片。
 */
public final class ImageLoader {
    final Context context;
    final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private BitmapTaskState state = BitmapTaskState.NO_ASYNC_TASK;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public final void setState(BitmapTaskState state) {
        this.state = state;
    }

    /**
     * 已缓存时直接显示; 否则先显示默认图片, 并由带有加载任务的Drawable把视图与本次加载关联,
     * 视图被复用于其它地址时, 旧的加载结果不再显示。
     */
    public final void display(String url, ImageView view, Bitmap defaultBitmap) {
        Bitmap bitmap;
        synchronized(this.cache) {
            bitmap = url == null ? null : this.cache.get(url);
        }
        if(bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }

        Drawable current = view.getDrawable();
        if(current instanceof OwnedBitmapDrawable) {
            BitmapLoadCallback owner = ((OwnedBitmapDrawable)current).getOwner();
            // A view already waiting on the same url is left alone; a different url falls through
            // and replaces the owner, so the older load's result is then ignored.
            if(owner != null && owner.url.equals(url)) {
                return;
            }
        }

        // A null url never reaches a load, only the default image.
        if(url == null || this.state != BitmapTaskState.CORRECT) {
            view.setImageBitmap(defaultBitmap);
            return;
        }

        BitmapLoadCallback task = new BitmapLoadCallback(this, url, view);
        view.setImageDrawable(new OwnedBitmapDrawable(this.context, task, defaultBitmap));
        new Thread(task).start();
    }
}
