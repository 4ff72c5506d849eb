/*
 * Backs a RecyclerView of download entries, with swipe-to-reveal actions from the daimajia swipe
 * library and an optional header row showing the download directory. A header set through
 * setHeaderView sits at adapter position 0, so each row maps to dataset index position minus one,
 * and getItemCount adds one for it. Row clicks dispatch on the entry's downState to a
 * ControlListener that starts, pauses or reloads downloads. Delete both informs the listener and
 * removes the entry from the list shared with the caller. updata rewrites the widgets of a row
 * already on screen in place, without rebinding it.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.telvolio.knhmkii.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.utils.Utils;

import java.util.List;

public class DownLoadRecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; onCreateViewHolder builds a header holder only for
     * TYPE_HEADER while a header is set.
     */
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_NORMAL = 1;
    private Context mContext;
    /**
     * The caller's list, held by reference: delete removes from it and getmDataset returns it, so
     * the caller and the adapter see the same entries.
     */
    private List<DownLoadMode> mDataset;
    /**
     * May be null. Then row clicks and reload do nothing, and delete still removes the entry
     * locally.
     */
    private ControlListener controlListener;
    /**
     * When non-null, it shifts every row down by one adapter position.
     */
    private View mHeaderView;

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * Holds the row's widgets, found once per created view, so binding reuses them.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        ImageView image_file;
        ProgressBar progress_bar;
        TextView tv_speed;
        TextView tv_size;
        TextView tv_name;
        TextView tv_control;
        TextView tv_delete;
        TextView tv_reload;
        RelativeLayout layout_item;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            image_file = (ImageView) itemView.findViewById(R.id.image_file);
            tv_reload = (TextView) itemView.findViewById(R.id.tv_reload);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            progress_bar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            tv_speed = (TextView) itemView.findViewById(R.id.tv_speed);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            tv_control = (TextView) itemView.findViewById(R.id.tv_control);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
            layout_item = (RelativeLayout) itemView.findViewById(R.id.layout_item);

        }
    }

    public DownLoadRecyclerViewAdapter(Context context, List<DownLoadMode> objects) {
        this.mContext = context;
        this.mDataset = objects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A TYPE_HEADER request with no header set falls through to a normal row, although
        // getItemViewType only returns TYPE_HEADER when one is set.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new HeaderViewHolder(mHeaderView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // The header text is rebuilt on every bind from the current download directory for
            // this context.
            viewHolder.tv_title.setText("文件保存路径：\n" + Constants.getDowloadDir(mContext));
        } else if (holder instanceof SimpleViewHolder) {
            final SimpleViewHolder viewHolder = (SimpleViewHolder) holder;
            // the header, when set, occupies adapter position 0
            final int pos = mHeaderView == null ? position : position - 1;
            final DownLoadMode item = mDataset.get(pos);
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {

                }
            });
            viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the entry leaves the list, so the pos it
                    // receives still matches item.
                    if (controlListener != null) {
                        controlListener.delete(pos, item);
                    }
                    mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                    mDataset.remove(pos);
                    // The row's adapter position, one past its dataset index under a header. The
                    // range change rebinds the rows after it so their captured pos values shift
                    // down.
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, mDataset.size());
                    // Closes every open swipe layout, so no row stays slid open after the
                    // positions shift.
                    mItemManger.closeAllItems();
                    Toast.makeText(v.getContext(), "删除 " + viewHolder.tv_name.getText().toString() + "!", Toast.LENGTH_SHORT).show();
                }
            });
            viewHolder.tv_name.setText(item.fileName);
            viewHolder.tv_speed.setText(item.getSpeed());
            viewHolder.progress_bar.setProgress(item.getProgress());
            // The progress bar is hidden for State_DownLoadOk and State_del and shown for all others.
            if (item.downState == DownLoadMode.State_DownLoadOk || item.downState == DownLoadMode.State_del) {
                viewHolder.progress_bar.setVisibility(View.GONE);
            } else {
                viewHolder.progress_bar.setVisibility(View.VISIBLE);
            }
            viewHolder.tv_size.setText(item.getRatio());
            // The control button's top drawable and its text both come from the entry.
            Drawable drawable = ContextCompat.getDrawable(mContext, item.getDownLoad_icon());
            viewHolder.tv_control.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            viewHolder.tv_control.setText(item.getDownLoad_text());
            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlListener != null) {
                        // Finished opens the file, paused or failed starts, downloading or waiting
                        // pauses, and deleted shows a toast; any other state does nothing. Opening
                        // the file also sits inside the listener check, so without a listener even
                        // finished rows ignore clicks.
                        if (item.downState == DownLoadMode.State_DownLoadOk) {
                            item.openFile(mContext);
                        } else if (item.downState == DownLoadMode.State_Pause || item.downState == DownLoadMode.State_Fail) {
                            controlListener.start(pos, item);
                        } else if (item.downState == DownLoadMode.State_DownLoading || item.downState == DownLoadMode.State_wait) {
                            controlListener.pause(pos, item);
                        } else if (item.downState == DownLoadMode.State_del) {
                            Utils.showToast(mContext, "文件已经删除，请重新下载或是删除");
                        }
                    }
                }
            });
            final int resId = item.getDownLoadType_icon();
            Object tag = viewHolder.image_file.getTag();
            // The icon is set only when the tagged resource id differs. A first bind has a null
            // tag and sets it; a rebind with the same id skips setImageResource; a recycled holder
            // showing another type resets it.
            if (tag == null || (Integer) tag != resId) {
                viewHolder.image_file.setImageResource(resId);
                viewHolder.image_file.setTag(resId);
            }
            // Reload is enabled only for State_Fail, State_DownLoadOk and State_del.
            if (item.downState == DownLoadMode.State_DownLoadOk || item.downState == DownLoadMode.State_Fail || item.downState == DownLoadMode.State_del) {
                viewHolder.tv_reload.setEnabled(true);
            } else {
                viewHolder.tv_reload.setEnabled(false);
            }

            viewHolder.tv_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlListener != null) {
                        // Toggles the swipe layout; the reload callback then runs 500 ms later on
                        // a Handler created on the binding thread, using the pos and item captured
                        // at bind time.
                        viewHolder.swipeLayout.toggle();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                controlListener.reload(pos, item);
                            }
                        }, 500);
                    }
                }
            });
            // mItemManger receives the dataset index, not the adapter position, so under a header
            // the two differ by one.
            mItemManger.bindView(viewHolder.itemView, pos);
        }

    }

    @Override
    public int getItemCount() {
        // For example, 3 entries with a header give 4 items, and positions 1 to 3 map to indices 0
        // to 2.
        return mHeaderView == null ? mDataset.size() : mDataset.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (mHeaderView != null && position == 0) ? TYPE_HEADER : TYPE_NORMAL;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // notifyItemInserted(0) matches getItemCount growing by one for the new header.
        notifyItemInserted(0);
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipe;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * pos is the position the layout manager knows, so with a header it is the dataset index plus
     * one. The row must be laid out now, since the found view is used without a null check. Only
     * the progress, speed, size, control and reload widgets are rewritten; the name, type icon and
     * click listeners keep their bound values until the next bind.
     */
    public void updata(LinearLayoutManager manager, DownLoadMode item, int pos) {
        View view = manager.findViewByPosition(pos);
        ProgressBar progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        TextView tv_speed = (TextView) view.findViewById(R.id.tv_speed);
        TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
        TextView tv_control = (TextView) view.findViewById(R.id.tv_control);
        TextView tv_reload = (TextView) view.findViewById(R.id.tv_reload);
        tv_speed.setText(item.getSpeed());
        Log.d("main", item.getSpeed());
        progress_bar.setProgress(item.getProgress());
        // Unlike binding, only State_DownLoadOk hides the bar here. Reload is enabled for
        // State_Fail and State_DownLoadOk.
        if (item.downState == DownLoadMode.State_DownLoadOk) {
            progress_bar.setVisibility(View.GONE);
        } else {
            progress_bar.setVisibility(View.VISIBLE);
        }
        tv_size.setText(item.getRatio());
        Drawable drawable = ContextCompat.getDrawable(mContext, item.getDownLoad_icon());
        tv_control.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        tv_control.setText(item.getDownLoad_text());
        if (item.downState == DownLoadMode.State_DownLoadOk || item.downState == DownLoadMode.State_Fail) {
            tv_reload.setEnabled(true);
        } else {
            tv_reload.setEnabled(false);
        }

    }

    /**
     * Returns the same list the adapter renders, which the adapter's own removals also change.
     */
    public List<DownLoadMode> getmDataset() {
        return mDataset;
    }

    /**
     * Callbacks for user actions on a row; each receives the dataset index captured at bind time
     * and the entry itself.
     */
    public interface ControlListener {
        void start(int pos, DownLoadMode item);

        void pause(int pos, DownLoadMode item);

        void delete(int pos, DownLoadMode item);

        void reload(int pos, DownLoadMode item);
    }
}
