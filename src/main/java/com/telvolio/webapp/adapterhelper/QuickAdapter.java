/*
 * Backs a list with its own copy of the items and one row layout. getView takes a recycled or new
 * row helper and passes it, with the item at that position, to the subclass's convert, which fills
 * the row. addAll appends items and asks the list to redraw.
 */
package com.telvolio.webapp.adapterhelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are built from one row layout; subclasses fill a row in convert.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutResId;
    /**
     * The adapter's own list: the constructor copies the given items into it, so adding to or
     * removing from the caller's list later is not seen here.
     */
    protected final List<T> data = new ArrayList<T>();

    public QuickAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this(context, layoutResId);
        this.data.addAll(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot, not the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
        convert(helper, getItem(position));
        return helper.convertView;
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    public void addAll(List<T> elements) {
        // notifyDataSetChanged makes the list read the new count and call getView again.
        data.addAll(elements);
        notifyDataSetChanged();
    }
}
