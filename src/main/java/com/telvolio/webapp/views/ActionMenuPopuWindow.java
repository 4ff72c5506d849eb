/*
 * Shows a list of navigation menu entries in a popup half the screen wide, filled by the inner
 * MenuAdapter. The constructor does all the setup, so a caller only creates the popup, passes a
 * click listener through onEventCallback if it wants one, and shows it. Each row takes its text,
 * text colour and, for two item ids, its icon from one NavMenuConfig.NavigtionMenu entry.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.adapterhelper.BaseAdapterHelper;
import com.telvolio.webapp.adapterhelper.QuickAdapter;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.utils.ListViewUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

import java.util.List;

public class ActionMenuPopuWindow extends PopupWindow {
    private ListView mListView;
    private MenuAdapter mAdapter;
    private Context mContext;

    public ActionMenuPopuWindow(Context context, List<NavMenuConfig.NavigtionMenu> menus) {
        super(context);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.action_bar_menu, null);
        mListView = (ListView) view.findViewById(R.id.lvActionMenus);
        mAdapter = new MenuAdapter(context, R.layout.action_menu_item, menus);
        mListView.setAdapter(mAdapter);
        ListViewUtils.setListViewHeightBasedOnItems(mListView);
        // Width is half of what Utils.screenWidth returns, e.g. 1080 gives 540; height wraps the
        // content.
        setWidth(Utils.screenWidth(context) / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        // Outside touches dismiss a PopupWindow only when it has a non-null background, so an
        // empty BitmapDrawable goes along with setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popuwindow_style);
        update();
    }

    /**
     * Clicks do nothing until this is called; the listener gets the position within the menus list
     * passed to the constructor.
     */
    public void onEventCallback(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    class MenuAdapter extends QuickAdapter<NavMenuConfig.NavigtionMenu> {
        public MenuAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        public MenuAdapter(Context context, int layoutResId, List<NavMenuConfig.NavigtionMenu> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, NavMenuConfig.NavigtionMenu item) {
            // Only ids 100 and 200 get an icon, taken from the mipmap that getIcon names; for any
            // other id the icon view is left as it is.
            if (item.getId() == 100) {
                helper.setImageResource(R.id.ivNavMenuItme, ResourcesUtil.getMipmapId(mContext, item.getIcon()));
            } else if (item.getId() == 200) {
                helper.setImageResource(R.id.ivNavMenuItme, ResourcesUtil.getMipmapId(mContext, item.getIcon()));
            }
            TextView textView = helper.getView(R.id.tvMenuName);
            // getColor must be a string that Color.parseColor accepts, such as "#FF0000", or it
            // throws IllegalArgumentException while the row binds.
            textView.setTextColor(Color.parseColor(item.getColor()));
            textView.setText(item.getName());
        }
    }
}
