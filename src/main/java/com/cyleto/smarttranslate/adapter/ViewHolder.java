/*
 * Holder for CommonAdapter rows that caches child views in a SparseArray keyed by id, so each id
 * is searched with findViewById only on its first use. Every setter goes through that cache and
 * returns the holder, so calls can be chained.
 */
package com.cyleto.smarttranslate.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of CommonAdapter. Views are looked up once by id; an id may be the row's own root.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    private View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // The root's own id is checked first, because findViewById is not relied on to return
            // the root itself; this lets callers attach a listener to the whole row.
            view = itemView.getId() == viewId ? itemView : itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }

    public ViewHolder setViewVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
