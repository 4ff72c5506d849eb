/*
 * Base for the app's fragments; it reads feature switches from boolean resources and prepares
 * shared state. onCreate reads the nav, nav menu, share and QR code flags. When both nav flags are
 * on, it loads the nav menu from an asset JSON file and keeps only the entries whose features are
 * enabled. onActivityCreated stores the context, runs the initTitle and initData hooks, then
 * builds the loading dialog if is_loading is set. onPause hides that dialog.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,Browser.WebViewJavaScripteCallback {

    /**
     * All come from boolean resources: isLoading in onActivityCreated, the rest in onCreate.
     */
    protected boolean isLoading,isShare,isNav,isNavMenu,isQRCode;
    protected Context context;
    protected LoadDialog loadingView;
    protected TextView title;
    protected String loadGifName;
    protected View mRootView;
    /**
     * Stays null unless nav and nav menu are both on, share or QR code is on, and the JSON parses.
     */
    protected NavMenuConfig mNavMenuConfig;


    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hooks run after context is set but before loadingView is built, so they see loadingView
        // as null.
        context = getActivity();
        initTitle();
        initData();
        isLoading=getResources().getBoolean(R.bool.is_loading);
        if (isLoading){
            loadGifName=getResources().getString(R.string.load_animation);
            loadingView=new LoadDialog(context);
            // The back key is passed to the activity and closes the dialog. Returning true
            // consumes the key so the dialog does not also cancel itself.
            loadingView.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((Activity) context).onBackPressed();
                        loadingView.dismiss();
                        flag = true;
                    }
                    return flag;
                }
            });
        }
    }
    protected void initData(){}
    protected void initTitle(){}
    protected abstract void initView(View view);
    protected abstract void initView();
    @Override
    public void onClick(View v) {}

    @Override
    public void onPause() {
        super.onPause();
        // Hides the dialog so it does not stay over the screen once the fragment is paused.
        if (loadingView!=null&&loadingView.isShowing()){
            loadingView.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNav=getResources().getBoolean(R.bool.is_nav);
        isNavMenu=getResources().getBoolean(R.bool.is_nav_menu);
        isShare=getResources().getBoolean(R.bool.is_share);
        isQRCode=getResources().getBoolean(R.bool.is_qcode);
        if (isNav&&isNavMenu){
            loadNavMenuDatas();
        }
    }
    private void loadNavMenuDatas() {
        try {
            // With share and QR code both off, no file is read and mNavMenuConfig stays null.
            if(isShare||isQRCode){
                String json = Utils.readJsonFileFromAsset(getActivity(), "nav_menu.json");
                mNavMenuConfig = GsonUtils.jsonToBean(json, NavMenuConfig.class);
                // Entries go into a separate list so the menu list is not changed while the loop
                // reads it.
                List<NavMenuConfig.NavigtionMenu> newData=new ArrayList<>();
                for(NavMenuConfig.NavigtionMenu menu:mNavMenuConfig.getNavigtionMenu()){
                    int id=menu.getId();
                    // Example: ids 100, 200 and 300 with share on and QR code off leave only 100.
                    // Any id other than 100 or 200 is always dropped.
                    if (id==100&&isShare){
                        newData.add(menu);
                    }else if (id==200&&isQRCode){
                        newData.add(menu);
                    }
                }
                mNavMenuConfig.getNavigtionMenu().clear();
                mNavMenuConfig.getNavigtionMenu().addAll(newData);
            }
        } catch (Exception e) {
            // A failure after parsing leaves mNavMenuConfig set but possibly unfiltered.
            e.printStackTrace();
        }
    }

}
