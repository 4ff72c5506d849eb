package com.telvolio.webapp.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

    /**
     * Sets the ListView's height to the sum of its rows and dividers, so it shows every row
     * without scrolling (e.g. inside a popup with a wrap_content height).
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            // Each row is built fresh with no recycled view, so getView runs once per row here, on
            // top of normal layout.
            View item = adapter.getView(i, null, listView);
            // Measured with UNSPECIFIED for both sides, so a row's height is taken without the
            // list's width.
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        if (count > 1) {
            // n rows have n-1 dividers. Example: 3 rows of 48px with a 1px divider give 146, plus
            // padding.
            totalHeight += listView.getDividerHeight() * (count - 1);
        }
        int height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A ListView that is the root of its layout has no parameters yet.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
