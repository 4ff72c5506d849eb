/*
 * Runs the main screen of a web-wrapper app. It shows a splash dialog, asks a presenter for
 * startup data, may start push, and builds a bottom tab host from the asset bottom.json, where
 * each tab hosts a WebFragmentFixup with its own title and URL. An optional left drawer can zoom
 * or slide the content. Drawer animation, activity results and tab reselects all reach the active
 * page through getCurrentFragment, which looks it up by the current tab tag. The update check runs
 * only after two CheckUpdate events arrive over EventBus, and leaving the app takes two back
 * presses within two seconds.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonParseException;
import com.telvolio.knhmkii.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.MenuLeftFragment;
import com.telvolio.webapp.fragment.OnTabReselectListener;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.modes.MenuItem2;
import com.telvolio.webapp.modes.Menus2;
import com.telvolio.webapp.presenter.PageDataPresenter;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.SelectorUtils;
import com.telvolio.webapp.utils.UpDateControl;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.DrawerLayoutFixup;
import com.telvolio.webapp.views.MainView;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.nineoldandroids.view.ViewHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

public class MainActivityFixup extends BaseActivity implements MainView ,TabHost.OnTabChangeListener,View.OnTouchListener,IWeiboHandler.Response{
    private CustomDialog customDialog;
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later, so only a
     * second press inside that window exits.
     */
    private boolean mIsExit;
    private DrawerLayoutFixup mDrawerLayout;
    /**
     * Index 0 holds a color string and index 1 holds a mipmap name, which is used only when index
     * 0 is empty.
     */
    private String[] mBackgroudRes;
    private WebFragmentFixup currentFragment;
    /**
     * This flag and ifPageFinished are both needed before the update check runs, and neither is
     * ever reset.
     */
    private boolean ifSplashDismiss =false;
    private boolean ifPageFinished=false;
    private UpDateControl upDateControl;
    private MyFragmentTabHost mTabHost;
    /**
     * Parsed from bottom.json in loadProperties and read again by initBottom for the default tab
     * index.
     */
    private Menus2 menus2;
    private boolean isBottomMenu;
    private boolean isLeftMenu;


    @Override
    public void initView() {
        final SplashFragment splashFragment = new SplashFragment();
        // The splash is shown before the content view is set, so it covers the screen while the
        // layout and tabs are built.
        splashFragment.show(getFragmentManager(),"splashFragment");
        //初始化展示数据
        PageDataPresenter pageDataPresenter = new PageDataPresenter(this);
        pageDataPresenter.initPageData(mcontext);
        //极光推送
        if (getResources().getBoolean(R.bool.is_push_message)) {
            JPushInterface.setDebugMode(true);//调试模式
            JPushInterface.init(this);//初始化sdk
        }
        // Registering here lets onEventMainThread receive CheckUpdate events, and onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Must run before initLeftMenu and initBottom, because both read isLeftMenu and
        // isBottomMenu.
        initConfig();
        setContentView(R.layout.activity_main_fixup);
        initCopyright();
        initLeftMenu();
        initBottom();
        upDateControl = new UpDateControl(mcontext);
    }

    private void initConfig() {
        isLeftMenu = getResources().getBoolean(R.bool.is_left_menu);
        isBottomMenu = getResources().getBoolean(R.bool.is_bottom_menu);
    }

    private void initCopyright() {
        if (getResources().getBoolean(R.bool.is_copyrightBtn)){
            TextView copyright = (TextView) findViewById(R.id.copyright);
            copyright.setVisibility(View.VISIBLE);
            copyright.setText(getResources().getString(R.string.copyrightTitle));
            copyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.URL_PARAM, getResources().getString(R.string.copyrightUrl));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 初始化左侧菜单
     */
    private void initLeftMenu() {
        mDrawerLayout = (DrawerLayoutFixup) findViewById(R.id.id_drawerLayout);
        // A transparent scrim keeps the page from being dimmed while the drawer is open.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);//去除背景色

        if(isLeftMenu) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.left_menu_content, new MenuLeftFragment())
                    .commit();
            //缩放或移动的时候，设置菜单的初始背景
            if (getResources().getBoolean(R.bool.is_left_menu_zoom)
                    || getResources().getBoolean(R.bool.is_left_menu_move)) {
                mBackgroudRes = getResources().getStringArray(R.array.main_backgroud);
                // An empty color entry falls back to a mipmap background looked up by the name at
                // index 1.
                if (TextUtils.isEmpty(mBackgroudRes[0])) {
                    mDrawerLayout.setBackgroundResource(ResourcesUtil
                            .getMipmapId(this, mBackgroudRes[1]));
                } else {
                    mDrawerLayout.setBackgroundColor(Color.parseColor(mBackgroudRes[0]));
                }
                // The drawer is unlocked and animated only in zoom or move mode, so with the left
                // menu on and neither mode set, the lock mode and listener are left at their
                // defaults.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);//设置可以滑动边滑出侧滑菜单
                initEvents();
            }
        }else {
            // Locked closed so a swipe from the edge cannot reveal an empty drawer.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void initEvents() {
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                L.d("newState:"+newState);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //内容条目
                View mContent = mDrawerLayout.getChildAt(0);
                //侧滑菜单
                View mMenu = drawerView;//等价于 mDrawerLayout.getChildAt(1);
                // scale runs from 1 when closed to 0 when open, so rightScale goes from 1 down to
                // 0.8. At slideOffset 0.5: scale 0.5, rightScale 0.9, menu alpha 0.8, menuScale
                // 0.85, and the content moves right by half the menu width.
                float scale = 1 - slideOffset;//1- 滑动百分比
                float rightScale = 0.8f + scale * 0.2f;//0.8~1之间变化
                if(!getResources().getBoolean(R.bool.is_left_menu_zoom)) {
                    if (getResources().getBoolean(R.bool.is_left_menu_move)){
                        Log.d("tag","slideOffset:"+slideOffset+",scale:"+scale+",rightScale:"+rightScale);
                        //设置菜单透明度 0.6~1
                        ViewHelper.setAlpha(mMenu,0.6f+0.4f*(1-scale));
                        //设置内容偏移量
                        ViewHelper.setTranslationX(mContent,mMenu.getMeasuredWidth()*(1-scale));
                        // The pivot sits at the left edge and vertical middle, so the content
                        // shrinks toward its left side instead of its center.
                        ViewHelper.setPivotX(mContent,0);
                        ViewHelper.setPivotY(mContent,mContent.getMeasuredHeight()/2);
                        mContent.invalidate();
                    }
                }else{
                    // Only a drawer view tagged "LEFT" gets the zoom effect, and other drawers
                    // slide without any transform.
                    if(drawerView.getTag().equals("LEFT")){
                        WebFragmentFixup webFragment = (WebFragmentFixup)getCurrentFragment();
                        // The browser is switched to a software layer while it is being scaled,
                        // and onDrawerClosed sets it back to LAYER_TYPE_NONE.
                        webFragment.setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);
                        float menuScale = 1 - scale*0.3f;
                        ViewHelper.setScaleX(mMenu,menuScale);
                        ViewHelper.setScaleY(mMenu,menuScale);
                        ViewHelper.setScaleX(mContent,rightScale);
                        ViewHelper.setScaleY(mContent,rightScale);
                        //设置菜单透明度 0.6~1
                        ViewHelper.setAlpha(mMenu,0.6f+0.4f*(1-scale));
                        //设置内容偏移量
                        ViewHelper.setTranslationX(mContent,mMenu.getMeasuredWidth()*(1-scale));
                        ViewHelper.setPivotX(mContent,0);
                        ViewHelper.setPivotY(mContent,mContent.getMeasuredHeight()/2);
                        mContent.postInvalidate();
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                L.d("closed");
                WebFragmentFixup webFragment = (WebFragmentFixup) getCurrentFragment();
                webFragment.setBrowserLayerType(View.LAYER_TYPE_NONE);
            }
        });
    }

    private void initBottom() {
        mTabHost = (MyFragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        // Tab fragments are placed in realtabcontent through the support fragment manager.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // 去除分割线
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        // Tabs must be added before setCurrentTab, and the default index comes from the JSON when
        // it was parsed.
        loadProperties();
        if(menus2!=null){
            mTabHost.setCurrentTab(menus2.getDefIndex());
        }else{
            mTabHost.setCurrentTab(0);
        }
        // The tab host is still built when the bottom menu is off, so the first page fragment
        // exists and the bar can be shown later through controlBottomTabLayout.
        if (!isBottomMenu){
            mTabHost.setVisibility(View.GONE);
        }
    }

    /*加载Json文件*/
    private void loadProperties() {

        // An empty or missing asset throws JsonParseException, which aborts initView.
        String jsonData = Utils.readJsonFileFromAsset(this, "bottom.json");
        if(!TextUtils.isEmpty(jsonData)){
            menus2 = GsonUtils.jsonToBean(jsonData, Menus2.class);
            // viewHeight is a dp value stored as a string, so a non-numeric value throws
            // NumberFormatException.
            if(!TextUtils.isEmpty(menus2.getViewHeight())){
                FrameLayout.LayoutParams paramsAll = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, Integer.parseInt(menus2.getViewHeight())));
                        mTabHost.setLayoutParams(paramsAll);
            }
        }else{
            throw new JsonParseException("json 解析异常");
        }

        //样式: 1 图文, 2 图标, 3 文字
        boolean isAllTextOrIcon = false;
        // The bar counts as uniform when every item is text-only (style 3) or every item is
        // icon-only (style 2). For example, styles 3,3,3 give textCount 3 equal to the size, so it
        // is uniform, while styles 1,3,3 are not. An empty item list also counts as uniform, and
        // then no tabs are added.
        if (isBottomMenu){
            int textCount = 0;
            int iconCount = 0;
            for (MenuItem2 item : menus2.getItems()){
                if (item.getStyle() == 3){
                    textCount++;
                }
                if (item.getStyle() == 2){
                    iconCount++;
                }
            }
            if (textCount == menus2.getItems().size() || iconCount == menus2.getItems().size()){
                isAllTextOrIcon = true;
            }
        }

        int idx = 0;
        for(MenuItem2 item : menus2.getItems()){
            // The tag "tab"+idx is what getCurrentFragment later passes to findFragmentByTag.
            TabHost.TabSpec tabSpec  = mTabHost.newTabSpec("tab"+idx);
            View indicatorView = LayoutInflater.from(this).inflate(R.layout.tab_indicator,null);
            // With the bottom menu off, the indicator keeps the plain inflated layout without
            // colors, text or icons.
            if (isBottomMenu) {
                /*********************************设置背景颜色*****************************************/
                int bgNormalColor = Color.parseColor(menus2.getItemNormalColor());
                int bgPressColor = Color.parseColor(menus2.getItemPressColor());
                String itemTextSize = menus2.getItemTextSize();
                /******************************************************************************/
                indicatorView.setBackgroundDrawable(SelectorUtils.generatorDrawableState(bgNormalColor, bgPressColor));

                TextView title = (TextView) indicatorView.findViewById(R.id.tab_title);
                ImageView tabIcon = (ImageView) indicatorView.findViewById(R.id.ivTabIcon);
                if (!TextUtils.isEmpty(itemTextSize)) {
                    // The text size string is parsed as a whole number of scaled pixels.
                    title.setTextSize(Integer.parseInt(itemTextSize));
                }
                // Styles 1 and 3 show a title. In a uniform text bar the icon is removed and the
                // title gets a fixed height of 45 dp.
                if (item.getStyle() == 1 || item.getStyle() == 3) {

                    if (isAllTextOrIcon) {
                        tabIcon.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                                , Utils.dip2px(this, 45));
                        title.setLayoutParams(params);

                    }
                    /*****************************************设置文字颜色**************************************/
                    String textNormalColor = menus2.getTextNormalColor();
                    String textPressColor = menus2.getTextPressColor();
                    ColorStateList textStateColor = SelectorUtils.createColorStateList(Color.parseColor(textNormalColor), Color.parseColor(textPressColor));
                    /******************************************************************************/
                    title.setTextColor(textStateColor);

                    title.setText(item.getName());
                }

                // Styles 1 and 2 show an icon. Style 2 also hides the title and gives the icon the
                // same 45 dp height, centered inside.
                if (item.getStyle() == 1 || item.getStyle() == 2) {
                    StateListDrawable tabDrawable = SelectorUtils.generatorDrawableState(this, item.getIconNormal(), item.getIconPress());
                    tabIcon.setImageDrawable(tabDrawable);
                    if (item.getStyle() == 2) {
                        title.setVisibility(View.GONE);
                    }
                    if (item.getStyle() == 2) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 45));
                        tabIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        tabIcon.setLayoutParams(params);
                    }
                }
            }

            tabSpec.setIndicator(indicatorView);

            // The content factory returns only a placeholder view, because the visible page is the
            // fragment added with the tab.
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {

                    return new View(MainActivityFixup.this);
                }
            });


            Bundle bundle = new Bundle();
            // Only the tab at position 0 is flagged as the first load, even when defIndex selects
            // a different tab.
            bundle.putBoolean(Constants.IS_FIRST_LOAD,idx == 0);
            bundle.putString(Constants.TITLE_PARAM, item.getTitle());
            bundle.putString(Constants.URL_PARAM, item.getUrl());
            mTabHost.addTab(tabSpec, WebFragmentFixup.class,bundle);

            // Tab widget children follow the order tabs were added, so idx picks the indicator
            // just created.
            mTabHost.getTabWidget().getChildAt(idx).setOnTouchListener(this);//监听 触摸事件
            idx++;
        }
    }

    /**
     * Returns null if the fragment for the current tab has not been added yet.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    @Override
    public void onBackPressed() {
        if (mIsExit) {
            if (getResources().getBoolean(R.bool.is_exit_dialog)) {
                // The dialog is created once and reused. Confirming clears the saved
                // js_orientation value and closes every activity tracked by ScreenManager.
                if (customDialog == null)
                    customDialog = new CustomDialog(mcontext, "确定退出吗？", "取消", "确定",
                            null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SPUtils.remove(MainActivityFixup.this,"js_orientation");
                            ScreenManager.getScreenManager().finishAllActivity();
                        }
                    });
                customDialog.show();
            } else {
                SPUtils.remove(MainActivityFixup.this,"js_orientation");
                ScreenManager.getScreenManager().finishAllActivity();
            }

        } else {
            // super.onBackPressed is never called, so a single press only arms the exit flag.
            mIsExit = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mIsExit = false;
                }
            }, 2000);
        }
    }

    @Override
    public void initMainDatas(InitDataMode data) {

        // Startup data is only logged here.
        L.d(data.toString());
    }

    @Override
    public void error(String msg,Object tag ) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A QR scan result goes to the browser's activityResult. A QR request with null data falls
        // through to the general branch below.
        if (requestCode == Constants.QRCODE_REQUEST_CODE && data != null) {
            //扫码结果
            ((WebFragmentFixup) getCurrentFragment()).getBrowser().activityResult.run(requestCode, resultCode, data);
        } else {
            //文件上传
            currentFragment = (WebFragmentFixup) getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
            //分享
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                }
                @Override
                public void onError(UiError uiError) {
                }
                @Override
                public void onCancel() {
                }
            });
            if(LoginManage.mSsoHandler!=null){
                LoginManage.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in initView, so events stop reaching this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        if(upDateControl!=null){
            upDateControl.destory();
        }
        if(customDialog!=null){
            customDialog.dismiss();
            customDialog=null;
        }

    }

    public void onEventMainThread(CheckUpdate checkUpdate) {
        // A dialogOrPage value of 1 marks the page as loaded and 0 marks the splash as closed.
        // Once both have been seen, every later event runs checkUpDate again.
        if (checkUpdate.getDialogOrPage() == 1) {
            ifPageFinished = true;
        }
        if (checkUpdate.getDialogOrPage() == 0){
            ifSplashDismiss = true;
        }
        //检测更新在Splash关闭 && page加载完成 之后
        if(ifSplashDismiss && ifPageFinished){
            upDateControl.checkUpDate();
        }

    }


    public void openLeftMenu(){
        if(isLeftMenu) {
            // Posted to the drawer's queue so it opens after pending layout, and it does nothing
            // when the left menu is disabled.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    public void closeLeftMenu(){
        if(isLeftMenu) {
            // Closing is posted only when the drawer at the start edge is currently open.
            if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                });
            }
        }
    }

    @Override
    public void controlBottomTabLayout(final String flag) {
        // Posted through the tab host so the change runs on its UI thread queue. "0" hides the
        // bar, any other non-empty flag shows it, and an empty or null flag toggles it.
        mTabHost.post(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(flag)){
                    if(flag.equals("0")){
                        mTabHost.setVisibility(View.GONE);
                    }else{
                        mTabHost.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (mTabHost.getVisibility() == View.GONE) {
                        mTabHost.setVisibility(View.VISIBLE);
                    } else {
                        mTabHost.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean eat = false;//是否消费掉触摸事件
        // Only a press on the tab already selected counts as a reselect. Returning true consumes
        // it, while other tabs return false so the tab host switches normally.
        if(event.getAction() == MotionEvent.ACTION_DOWN && v.equals(mTabHost.getCurrentTabView())){

            Fragment currentFragment = getCurrentFragment();
            if(currentFragment!=null && currentFragment instanceof OnTabReselectListener){
                OnTabReselectListener l = (OnTabReselectListener) currentFragment;
                l.onTabReselect();
                eat = true;
            }

        }
        return eat;
    }

    @Override
    public void onTabChanged(String tabId) {

        // A tab change also calls onTabReselect on whatever fragment is found for the new tag, and
        // does nothing if none is attached yet.
        Fragment currentFragment = getCurrentFragment();
        if(currentFragment!=null && currentFragment instanceof OnTabReselectListener){
            OnTabReselectListener l = (OnTabReselectListener) currentFragment;
            l.onTabReselect();
        }

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The open dialog is resized before the base class handles the new configuration.
        if (customDialog!=null && customDialog.isShowing()){
            customDialog.resetSize();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 微博
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo share results come in as a new intent, and handleWeiboResponse reports them back
        // to onResponse.
        if (ShareManage.mIWeiboShareAPI!=null) {
            ShareManage.mIWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        //0 成功, 1 取消, 2 失败
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, "成功",Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this,"失败",Toast.LENGTH_SHORT).show();
                break;
            // Codes other than 0, 1 and 2 show nothing.
            default:
                break;
        }
    }

}
