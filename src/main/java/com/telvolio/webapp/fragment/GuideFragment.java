/*
 * Full-screen dialog that pages through guide images in a banner. Image names come from the
 * guide_images string array and are resolved to mipmap ids. The last name gets a layout with a
 * button; the others become plain cropped images. The button and the banner's last-item touch both
 * end in myDismiss, which closes the dialog and posts two events on the default EventBus. Back
 * finishes the host activity instead, so those events are not posted.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.banner.BGABanner;
import com.telvolio.webapp.banner.transformer.DefaultPageTransformer;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.utils.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends DialogFragment implements View.OnClickListener, BGABanner.OnLastItemTouch {

    private BGABanner bannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning true for back consumes it, so the cancelable dialog does not simply close
        // itself.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//按下的如果是BACK
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
        return inflater.inflate(R.layout.activity_guide, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs getView(), which is only non-null after onCreateView has returned.
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why it is set here.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(true);
    }

    public void initView() {
        bannerView = (BGABanner) getView().findViewById(R.id.banner_splash_pager);
        bannerView.setOnLastItemTouch(this);
        // 设置切换效果
        bannerView.setTransitionEffect(BGABanner.TransitionEffect.Rotate);
        bannerView.setPageTransformer(new DefaultPageTransformer());
        bannerView.setPageChangeDuration(1000);
        List<View> views = new ArrayList<>();
        String[] guidImages = getResources().getStringArray(R.array.guide_images);
        // Example: three names give two plain pages (indices 0 and 1) and the button page at index
        // 2. A single name gives only the button page; an empty array gives no pages.
        for (int i = 0; i < guidImages.length; i++) {
            if (i == guidImages.length - 1) {
                views.add(getLastPageView(ResourcesUtil.getMipmapId(getActivity(), guidImages[i])));
            } else {
                views.add(getPageView(ResourcesUtil.getMipmapId(getActivity(), guidImages[i])));
            }
        }
        bannerView.setViews(views);
    }

    @Override
    public void onClick(View view) {
        myDismiss();

    }

    private View getPageView(@DrawableRes int resid) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resid);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private View getLastPageView(@DrawableRes int resid) {
        // Inflated with no parent because the banner adds the view itself.
        View lastView = getActivity().getLayoutInflater().inflate(R.layout.bannerview_last, null);
        ImageView imageView = (ImageView) lastView.findViewById(R.id.img_last);
        imageView.setImageResource(resid);
        lastView.findViewById(R.id.btn_last_main).setOnClickListener(this);
        return lastView;
    }

    @Override
    public void onLastTouch() {
        myDismiss();
    }

    /**
     * The dialog closes first, then CheckUpdate(0) and the string "guideOk1" are posted for
     * subscribers of those types.
     */
    public void myDismiss() {
        dismiss();
        EventBus.getDefault().post(new CheckUpdate(0));
        EventBus.getDefault().post("guideOk1");
    }

}
