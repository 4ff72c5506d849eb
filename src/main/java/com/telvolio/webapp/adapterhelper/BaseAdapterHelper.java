/*
 * Wraps one inflated row so a list can reuse it. The helper is stored as the row's tag and found
 * again when the row is recycled. It also caches each child view it has looked up. The setters
 * return the helper, so calls can be chained.
 */
package com.telvolio.webapp.adapterhelper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row view of a QuickAdapter and the child views looked up in it.
 */
public class BaseAdapterHelper {

    final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get relies on this tag to find the helper again when the list hands the row back for
        // reuse.
        convertView.setTag(this);
    }

    /**
     * The helper of a recycled row, or a new row when there is none.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled row is taken to have been built by this class, so its tag is cast straight
        // back to the helper.
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId);
        }
        return (BaseAdapterHelper) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id searches the row's view tree, and later lookups come from the
        // cache.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }
}
