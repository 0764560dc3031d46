/*
 * Inflates one layout resource per row, and a subclass fills each row view from the matching
 * element of the list given to setItems; a recycled view is bound again rather than inflated
 * again.
 */
package com.taldedex.mobile.foundation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter that allows flexible binding from a given view to an object in the backend list.
 */
public abstract class BindingListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List items = null;
    private int layoutResId;

    public BindingListAdapter(Context context, int layoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    protected abstract void bindView(View view, Object obj);

    /**
     * Replaces the list reference and tells attached views to redraw; a null list gives a count of
     * zero.
     */
    public final void setItems(List list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated without a parent view, so the root's layout parameters from the XML are not
            // applied.
            view = inflater.inflate(layoutResId, null);
        }
        bindView(view, items.get(position));
        return view;
    }
}
