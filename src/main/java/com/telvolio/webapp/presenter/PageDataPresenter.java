/*
 * Reads three menu JSON files from the assets, parses them with Gson and hands them to the
 * MainView in one InitDataMode, or reports an error through the same view instead. Only the bottom
 * menu stops the load when it is empty; the other two stay null in the InitDataMode.
 */
package com.telvolio.webapp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.modes.Menus2;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.MainView;

/**
 * Builds the main screen's data from the menus the app ships in its assets.
 */
public class PageDataPresenter {
    private MainView mainView;

    public PageDataPresenter(MainView mainView) {
        this.mainView = mainView;
    }

    public void initPageData(Context context) {
        // The bottom tabs are required; the left menu and the nav menu may be absent
        String bottom = Utils.readJsonFileFromAsset(context, "bottom.json");
        if (TextUtils.isEmpty(bottom)) {
            mainView.error("bottom.json is missing or empty", "bottom.json");
            return;
        }
        try {
            Menus2 bottomMenus = GsonUtils.jsonToBean(bottom, Menus2.class);
            Menus2 leftMenus = null;
            String left = Utils.readJsonFileFromAsset(context, "left_menu.json");
            if (!TextUtils.isEmpty(left)) {
                leftMenus = GsonUtils.jsonToBean(left, Menus2.class);
            }
            NavMenuConfig navMenu = null;
            String nav = Utils.readJsonFileFromAsset(context, "nav_menu.json");
            if (!TextUtils.isEmpty(nav)) {
                navMenu = GsonUtils.jsonToBean(nav, NavMenuConfig.class);
            }
            mainView.initMainDatas(new InitDataMode(bottomMenus, leftMenus, navMenu));
        } catch (RuntimeException e) {
            // Gson reports malformed JSON with a RuntimeException, so bad JSON in any of the three
            // files lands here and no data is shown. Because initMainDatas is inside the same try,
            // an unchecked exception it throws is also passed to error after it has run.
            mainView.error(e.getMessage(), e);
        }
    }
}
