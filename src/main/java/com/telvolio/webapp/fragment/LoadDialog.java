/*
 * Builds a modal loading dialog that shows a single picture on a transparent, untitled window; the
 * picture's mipmap name comes from a string resource and is turned into an id at run time by
 * ResourcesUtil.getMipmapId.
 */
package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.utils.ResourcesUtil;

/**
 * The loading dialog: the picture named by R.string.load_animation.
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Context context) {
        super(context);
        // A window feature must be requested before any content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only outside touches are ignored; cancelability itself is left unchanged.
        setCanceledOnTouchOutside(false);
        ImageView image = new ImageView(context);
        image.setImageResource(ResourcesUtil.getMipmapId(context, context.getString(R.string.load_animation)));
        setContentView(image);
    }
}
