/*
 * Builds the app's side menu. onCreateView inflates the layout and paints its background, then
 * onActivityCreated runs initView. initView sets up the header image, fills the list from the
 * left_menu.json asset, wires the About and Clear cache rows and may fetch an ad. Resource
 * booleans decide which of these parts appear. The list adapter styles each row from the JSON's
 * text color and item style, and a row tap opens WebActivity with that item's URL; Clear cache is
 * only announced on the default EventBus for a subscriber to act on.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParseException;
import com.telvolio.knhmkii.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.adapterhelper.BaseAdapterHelper;
import com.telvolio.webapp.adapterhelper.QuickAdapter;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.MenuItem2;
import com.telvolio.webapp.modes.Menus2;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.ImageUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.CircleImageView;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 左侧菜单
 */
public class MenuLeftFragment extends BaseFragment {
    private static final String TAG = "menuleftfragment";
    private ListView listView;
    private LoginManage loginManage;
    /**
     * Root view returned by onCreateView; initView and the ad callback look up children in it, so
     * it must be set before onActivityCreated runs.
     */
    private View view;
    private MainActivityFixup mMainActivity;
    /**
     * Built once per fragment instance in loadProperties; each loadProperties call appends the
     * JSON items to it.
     */
    protected QuickAdapter<MenuItem2> adapter;
    /**
     * Label views recolored by the row adapter with the menu's text color; they are assigned in
     * initView after loadProperties returns, but read only when rows are bound.
     */
    private TextView mTextViewAbout;
    private TextView mTextViewClearCache;


    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initTopImage();//设置顶部图片
        // loadProperties runs before the label lookups below; this works because the adapter
        // touches mTextViewAbout and mTextViewClearCache only when the list later binds rows, not
        // during setAdapter.
        loadProperties();

        LinearLayout mLayoutAbout = (LinearLayout) view.findViewById(R.id.mLlAbout);
        LinearLayout mLayoutClearCache = (LinearLayout) view.findViewById(R.id.mLlClearCache);
        // A false is_left_clear_cache hides the row, though it still gets the click listener
        // below.
        boolean ifClearCache = getResources().getBoolean(R.bool.is_left_clear_cache);
        if (!ifClearCache) {
            mLayoutClearCache.setVisibility(View.GONE);
        }

        mTextViewAbout = (TextView) view.findViewById(R.id.mTvAbout);
        mTextViewClearCache = (TextView) view.findViewById(R.id.mTvClearCache);

        mLayoutAbout.setOnClickListener(this);
        mLayoutClearCache.setOnClickListener(this);

        // The ad request is made only when is_left_adve is true; otherwise the ad image stays as
        // the layout declares it.
        boolean ifLeftAd = getResources().getBoolean(R.bool.is_left_adve);
        if (ifLeftAd) {
            loadLeftAdInfo();
        }

    }

    private void loadLeftAdInfo() {
        ServerAPI serverAPI = MainApplication.getServerAPI();
        // The activity is captured here because the callback later uses it for Glide and for the
        // WebActivity intent.
        final Context mContext = getActivity();
        // SIDE_AD selects the side-menu ad. Retrofit delivers this callback on the main thread on
        // Android, so it can touch views.
        Call<AdveMode> adveModeCall = serverAPI.getAdvInfo(mContext.getResources().getString(R.string.api_adve), Utils.getAppPackageName(mContext), Constants.SIDE_AD);
        adveModeCall.enqueue(new Callback<AdveMode>() {
            @Override
            public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
                AdveMode adveMode = response.body();
                // The ad image is made visible only here, so a null body or a code other than
                // "200" leaves it as laid out. An answer after the menu has left its screen is
                // dropped.
                if (adveMode != null && adveMode.getCode().equals("200") && isAdded()) {
                    Log.d(TAG, "onResponse: " + adveMode.toString());
                    final ImageView mImageViewAd = (ImageView) view.findViewById(R.id.mIvAdve);
                    mImageViewAd.setVisibility(View.VISIBLE);
                    String imgUrl = adveMode.getDatas().getAd_pic();
                    final String targetUrl = adveMode.getDatas().getAd_url();
                    // Glide loads the picture asynchronously; the target URL was captured above,
                    // so a tap opens WebActivity on the ad's page.
                    Glide.with(mContext).load(imgUrl).into(mImageViewAd);
                    mImageViewAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            Bundle extra = new Bundle();
                            extra.putString(Constants.URL_PARAM, targetUrl);
                            intent.putExtras(extra);
                            startActivity(intent);
                        }
                    });
                }

            }

            // A failed request changes nothing, so the ad image keeps its laid-out state.
            @Override
            public void onFailure(Call<AdveMode> call, Throwable t) {

            }
        });

    }

    /**
     * The header layout is hidden when is_left_menu_top_image is false; otherwise
     * is_left_menu_top_image_circle is handed to the CircleImageView.
     */
    private void initTopImage() {
        boolean isTopImage = getResources().getBoolean(R.bool.is_left_menu_top_image);
        LinearLayout layout_icon = (LinearLayout) view.findViewById(R.id.layout_icon);
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.imageView2);
        if (!isTopImage) {
            layout_icon.setVisibility(View.GONE);
        } else {
            boolean isTopImageCircle = getResources().getBoolean(R.bool.is_left_menu_top_image_circle);
            circleImageView.setCircleImageView(isTopImageCircle);
        }
    }

    @Override
    protected void initView(View view) {

    }


    /**
     * Reads left_menu.json from assets, parses it into Menus2 and binds its items to the list; an
     * empty read throws JsonParseException instead of showing a menu with no items.
     */
    private void loadProperties() {
        String json = Utils.readJsonFileFromAsset(getContext(), "left_menu.json");
        if(TextUtils.isEmpty(json)){
            throw  new JsonParseException("left json exception");
        }
        Menus2 menus2 = GsonUtils.jsonToBean(json, Menus2.class);

        final String textNormalColor = menus2.getTextNormalColor();
        // Empty textNormalColor means white; a non-empty value must be a string Color.parseColor
        // accepts, such as "#FF3366", or an IllegalArgumentException is thrown.
        final int textColor = TextUtils.isEmpty(textNormalColor) ? Color.WHITE : Color.parseColor(textNormalColor);
        getResources().getDrawable(R.mipmap.right_indicator).mutate();

        listView = (ListView) getView().findViewById(R.id.listView);

        // The adapter is reused if it already exists, so the list keeps the same adapter object
        // across calls.
        if (adapter == null) {
            adapter = new QuickAdapter<MenuItem2>(getActivity(), R.layout.left_item) {

                @Override
                protected void convert(BaseAdapterHelper helper, MenuItem2 item) {
                    helper.setText(com.momo.zxing.R.id.text, item.getName());

                    TextView textView = helper.getView(com.momo.zxing.R.id.text);
                    ImageView moreIndicator = helper.getView(R.id.ivMoreIndicator);

                    // Every bound row also recolors the About and Clear cache labels, so they
                    // follow the menu text color once any row is drawn. With an empty color, all
                    // of them are white and the indicator keeps the drawable from the row layout.
                    if (TextUtils.isEmpty(textNormalColor)) {
                        textView.setTextColor(Color.WHITE);
                        mTextViewAbout.setTextColor(Color.WHITE);
                        mTextViewClearCache.setTextColor(Color.WHITE);
                    } else {
                        textView.setTextColor(Color.parseColor(textNormalColor));
                        mTextViewAbout.setTextColor(Color.parseColor(textNormalColor));
                        mTextViewClearCache.setTextColor(Color.parseColor(textNormalColor));
                        // mutate() gives this row a drawable whose state is not shared with other
                        // uses of the resource, so tinting it leaves other instances untouched.
                        Drawable drawable = getResources().getDrawable(R.mipmap.right_indicator).mutate();

                        moreIndicator.setImageDrawable(ImageUtils.tintDrawable(drawable, ColorStateList.valueOf(textColor)));
                    }

                    // Style 1 loads the mipmap named by iconNormal. Style 3 hides the icon, which
                    // every other style shows. Other styles keep the icon from the row layout.
                    if (item.getStyle() == 1) {
                        Drawable iconDrawable = ContextCompat.getDrawable(context, ResourcesUtil.getMipmapId(context, item.getIconNormal()));
                        ImageView leftMenuIcon = helper.getView(R.id.ivLeftMenuIcon);

                        leftMenuIcon.setImageDrawable(iconDrawable);

                    }
                    if (item.getStyle() == 3) {
                        helper.getView(R.id.ivLeftMenuIcon).setVisibility(View.GONE);

                    } else {
                        helper.getView(R.id.ivLeftMenuIcon).setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        // addAll appends to the adapter's current contents, and notifyDataSetChanged has the list
        // redraw its rows through convert.
        adapter.addAll(menus2.getItems());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows whose item has an empty URL ignore taps. For example, an item named "News"
                // with a URL opens WebActivity titled "News" on that URL.
                if (!TextUtils.isEmpty(adapter.getItem(position).getUrl())) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    MenuItem2 menuItem = adapter.getItem(position);
                    Bundle extra = new Bundle();
                    extra.putString(Constants.TITLE_PARAM, menuItem.getName());
                    extra.putString(Constants.URL_PARAM, menuItem.getUrl());
                    intent.putExtras(extra);
                    startActivity(intent);

                }
            }
        });

    }

    @Override
    public void onAwakeOtherBrowser(String url) {

    }

    @Override
    public void controlNavigatorLayout(String flag) {

    }

    @Override
    public void controlLeftMenuLayout(String state) {

    }

    @Override
    public void controlBottomTabLayout(String flag) {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes attaching to any other activity type throw ClassCastException.
        mMainActivity = (MainActivityFixup) activity; //获取MainActivity

    }


    @Override
    public void onScreenOrientation(String orientation) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_left_menu, container, false);
        if (getResources().getBoolean(R.bool.is_left_menu_zoom) || getResources().getBoolean(R.bool.is_left_menu_move)) {

        } else {
            // main_backgroud holds a color string at index 0 and a mipmap name at index 1. An
            // empty first entry selects the image, so {"", "bg_menu"} sets mipmap bg_menu, while
            // {"#000000", ...} paints black; the array needs two entries when the first is empty.
            String[] leftMenuRes = getResources().getStringArray(R.array.main_backgroud);
            if(TextUtils.isEmpty(leftMenuRes[0])){
                view.setBackgroundResource(ResourcesUtil.getMipmapId(getActivity(),leftMenuRes[1]));
            }else{
                view.setBackgroundColor(Color.parseColor(leftMenuRes[0]));
            }

        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs before super.onActivityCreated, with the view already inflated by
        // onCreateView.
        initView();
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // About opens AboutActivity. Clear cache posts the plain string "clearCache" on the
        // default EventBus, so the clearing happens in whichever subscriber listens for that
        // string.
        switch (v.getId()) {
            case R.id.mLlAbout:
                Intent intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.mLlClearCache:
                EventBus.getDefault().post("clearCache");
                break;
            default:
                break;
        }
    }
}
