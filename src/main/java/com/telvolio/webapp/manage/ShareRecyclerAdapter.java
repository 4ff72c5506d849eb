/*
 * Shows the share platforms as a RecyclerView list, one share_item row with icon and name per
 * PlatformBean; a tap on a row hands that platform's SHARE_MEDIA to the ShareManage passed in. The
 * list is held as given, so changes to it appear only after the adapter is notified.
 */
package com.telvolio.webapp.manage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.modes.PlatformBean;

import java.util.List;

/**
 * 分享面板的平台列表：每个平台一个图标加名称，点击后交给 ShareManage 分享
 */
public class ShareRecyclerAdapter extends RecyclerView.Adapter<ShareRecyclerAdapter.ViewHolder> {
    private final Context mContext;
    private final List<PlatformBean> mPlatforms;
    private final ShareManage mShareManage;

    /**
     * platforms must not be null, since getItemCount calls size on it.
     */
    public ShareRecyclerAdapter(Context context, List<PlatformBean> platforms, ShareManage shareManage) {
        mContext = context;
        mPlatforms = platforms;
        mShareManage = shareManage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false applies the parent's layout params without attaching the
        // row; RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.share_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bean is final so the click listener keeps this position's platform; each bind replaces
        // the listener of a recycled row, so a tap never shares with an old platform.
        final PlatformBean bean = mPlatforms.get(position);
        holder.icon.setImageResource(bean.getIcon());
        holder.name.setText(bean.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareManage.share(bean.getMedia());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlatforms.size();
    }

    /**
     * Finds the icon and name views once when a row is created, so binding needs no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.share_item_icon);
            name = (TextView) itemView.findViewById(R.id.share_item_name);
        }
    }
}
