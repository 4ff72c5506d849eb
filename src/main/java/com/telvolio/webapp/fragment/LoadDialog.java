package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.utils.ResourcesUtil;

/**
 * The loading dialog. It shows the mipmap named by R.string.load_animation, or a plain spinner
 * when there is no picture of that name.
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_load);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        int animationId = ResourcesUtil.getMipmapId(context, context.getString(R.string.load_animation));
        if (animationId > 0) {
            ImageView image = (ImageView) findViewById(R.id.dialog_load_image);
            image.setVisibility(View.VISIBLE);
            findViewById(R.id.dialog_load_progress).setVisibility(View.GONE);
            image.setImageResource(animationId);
        }
    }
}
