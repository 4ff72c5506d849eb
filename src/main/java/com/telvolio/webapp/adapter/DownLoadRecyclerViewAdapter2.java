/*
 * Shows a swipeable list of download entries, with an optional first row that displays the
 * download save directory. getItemViewType and onCreateViewHolder pick the header or an item row
 * from mHeaderView. onBindViewHolder maps each adapter position to an mDataset index and fills the
 * row's name, ratio, state label and a fresh DowloadDrawable. It also routes delete, tap and
 * reload gestures to the ControlListener. updata later patches a visible row in place, reusing the
 * drawable that binding installed.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.telvolio.webapp.views.DowloadDrawable;

import java.util.List;

public class DownLoadRecyclerViewAdapter2 extends RecyclerSwipeAdapter<RecyclerView.ViewHolder>{

	/**
	 * Only the reference passed to the constructor is stored, so deletes here also shrink the
	 * caller's list, and getmDataset returns that same list.
	 */
	private List<DownLoadMode> mDataset;
	private Context mContext;
	/**
	 * May be null. Every click path checks it first, so with no listener taps and reload do
	 * nothing, yet delete still removes the row.
	 */
	private ControlListener controlListener;
	public void setControlListener(ControlListener controlListener) {
		this.controlListener = controlListener;
	}

	public DownLoadRecyclerViewAdapter2(Context context,List<DownLoadMode> objects) {
		this.mContext = context;
		mDataset = objects;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// A header holder is made only when mHeaderView is set and the view type is TYPE_HEADER;
		// every other case inflates a download row.
		RecyclerView.ViewHolder holder = null;
		if(mHeaderView!= null && viewType == TYPE_HEADER){
			holder = new HeaderViewHolder(mHeaderView);
		}else{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item2, parent, false);
			holder = new SimpleViewHolder(view);
		}
		return holder;
	}
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
		if(holder instanceof HeaderViewHolder){
			HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
			viewHolder.tv_title.setText("文件保存路径：\n"+Constants.getDowloadDir(mContext));
		}else if(holder instanceof SimpleViewHolder){
			// adapter position 0 is the header when one is set, so shift to the data index
			final int fixPosition = mHeaderView==null?position:position-1;
			final SimpleViewHolder viewHolder = (SimpleViewHolder)holder;
			final DownLoadMode item = mDataset.get(fixPosition);
			
			viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			    @Override
			    public void onOpen(SwipeLayout layout) {
			    }
			});
			viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(controlListener!=null){
						// The listener is called before the removal, so fixPosition still points
						// at this item in mDataset.
						controlListener.delete(fixPosition, item);
					}
					mItemManger.removeShownLayouts(viewHolder.swipeLayout);
					mDataset.remove(fixPosition);
					// Adapter positions sit one past data indices under a header, so deleting data
					// index 2 notifies adapter position 3.
					notifyItemRemoved(position);
					// Rebinds every row from the removed position on, so their click handlers
					// capture new fixPosition values. Without this, later rows would keep indices
					// that are one too high.
					notifyItemRangeChanged(position, mDataset.size());
					// Closes any swipe layout left open, so no neighbouring row stays pulled out
					// after the list shifts.
					mItemManger.closeAllItems();
					Toast.makeText(v.getContext(), "删除 " + viewHolder.tv_name.getText().toString()+"!", Toast.LENGTH_SHORT).show();
				}
			});
			viewHolder.tv_name.setText(item.fileName);
			viewHolder.tv_size.setText(item.getRatio());
			// A new drawable is built on each bind, so a recycled row never keeps another
			// download's progress. State_del is shown exactly like State_Fail. If downState
			// matches none of the six checks, the drawable keeps its default state and the label
			// keeps its previous text.
			DowloadDrawable dowloadDrawable = new DowloadDrawable(mContext);
			if(item.downState==DownLoadMode.State_Fail){
				viewHolder.state.setText("失败");
				dowloadDrawable.fail();
			}
			if(item.downState==DownLoadMode.State_Pause){
				viewHolder.state.setText("暂停");
				dowloadDrawable.setProgress(item.getProgress());
				dowloadDrawable.pause();
			}
			if(item.downState==DownLoadMode.State_DownLoading){
				viewHolder.state.setText("下载中");
				dowloadDrawable.setCurrentState(DowloadDrawable.downloading_state);
				dowloadDrawable.setProgress(item.getProgress());
			}
			if(item.downState==DownLoadMode.State_DownLoadOk){
				viewHolder.state.setText("完成");
				dowloadDrawable.ok();
			}
			if(item.downState==DownLoadMode.State_del){
				viewHolder.state.setText("失败");
				dowloadDrawable.fail();
			}
			if(item.downState==DownLoadMode.State_wait){
				viewHolder.state.setText("等待");
				dowloadDrawable.setProgress(item.getProgress());
				dowloadDrawable.waiting();
			}
			viewHolder.progress.setImageDrawable(dowloadDrawable);
			// Tapping a row opens a finished file, restarts a paused or failed one, pauses a
			// running or waiting one, and shows a toast for a deleted file. All of this needs a
			// listener, including opening the file.
			viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(controlListener!=null){
						if(item.downState==DownLoadMode.State_DownLoadOk){
							item.openFile(mContext);
						}else if(item.downState==DownLoadMode.State_Pause||item.downState==DownLoadMode.State_Fail){
							controlListener.start(fixPosition, item);
						}else if(item.downState==DownLoadMode.State_DownLoading||item.downState==DownLoadMode.State_wait){
							controlListener.pause(fixPosition, item);
						}else if(item.downState==DownLoadMode.State_del){
							Utils.showToast(mContext, "文件已经删除，请重新下载或是删除");
						}
					}
				}
			});
			int iconId = item.getDownLoadType_icon();
			// The tag holds the last icon id set on this view. A recycled row for the same file
			// type skips setImageResource, and a different type reloads the icon and updates the
			// tag.
			Object old = viewHolder.image_file.getTag();
			if(old==null||((Integer)old)!=iconId){
				viewHolder.image_file.setImageResource(iconId);
				viewHolder.image_file.setTag(iconId);
			}
			
			// Reload is clickable only in State_Fail, State_DownLoadOk and State_del; every other
			// state disables it, so a recycled row never keeps a stale enabled flag.
			if(item.downState==DownLoadMode.State_DownLoadOk||item.downState==DownLoadMode.State_Fail||item.downState==DownLoadMode.State_del){//重新下载
				viewHolder.tv_reload.setEnabled(true);
			}else{
				viewHolder.tv_reload.setEnabled(false);
			}
			viewHolder.tv_reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(controlListener!=null){
						// Toggles the swipe layout first; reload is then posted 500 ms later on a
						// Handler bound to the current thread's looper.
						viewHolder.swipeLayout.toggle();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								controlListener.reload(fixPosition,item);
							}
						}, 500);
					}
					
				}
			});
			// The swipe item manager tracks open state by data index, not adapter position.
			mItemManger.bindView(viewHolder.itemView, fixPosition);
		
		}
	}
	@Override
	public int getItemCount() {
	    // With a header, the extra row is counted; for example, 5 downloads give 6 positions.
	    return mHeaderView==null?mDataset.size():mDataset.size()+1;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		return (mHeaderView!=null&&position==0)? TYPE_HEADER:TYPE_NORMAL;
	}
	
	
	public void setHeaderView(View headerView){
		mHeaderView = headerView;
		// Registers an insertion at position 0, so every existing item row shifts down by one
		// adapter position.
		notifyItemInserted(0);
	}
	
	
	/**
	 * pos is an adapter position, which includes the header offset. Rows that are off screen are
	 * skipped, because findViewByPosition returns null for them. The cast assumes onBindViewHolder
	 * has already put a DowloadDrawable in the progress view. The row is always shown as
	 * downloading, whatever item.downState is.
	 */
	public void updata(LinearLayoutManager linearLayoutManager,DownLoadMode item,int pos){
		View childView = linearLayoutManager.findViewByPosition(pos);
		if(childView==null){
			return;
		}
		ImageView mDowloadProgress = (ImageView) childView.findViewById(R.id.ivDownloadProgress);
		TextView tv_speed = (TextView) childView.findViewById(R.id.tv_speed);
		TextView tv_size = (TextView) childView.findViewById(R.id.tv_size);
		TextView state = (TextView) childView.findViewById(R.id.tvState);
		tv_size.setText(item.getRatio());
		Log.d("main", item.getSpeed()+",size:"+item.getRatio());
		DowloadDrawable dowloadDrawable = (DowloadDrawable) mDowloadProgress.getDrawable();
		state.setText("下载中");
		dowloadDrawable.setCurrentState(DowloadDrawable.downloading_state);
		dowloadDrawable.setProgress(item.getProgress());
	}
	
	
	
	public List<DownLoadMode> getmDataset(){
		return mDataset;
	}
	
	/**
	 * View type values returned by getItemViewType; only position 0 with a header set is
	 * TYPE_HEADER.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_NORMAL = 1;
	private View mHeaderView;
	 public static class HeaderViewHolder extends RecyclerView.ViewHolder{
		 TextView tv_title;
		 public HeaderViewHolder(View itemView) {
			super(itemView);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
		}
	 }
	
	/**
	 * Each callback receives the data index into mDataset (fixPosition), not the adapter position,
	 * together with the bound item.
	 */
	public interface ControlListener{
		void delete(int pos,DownLoadMode mode);
		void pause(int pos,DownLoadMode mode);
		void reload(int pos,DownLoadMode mode);
		void start(int pos,DownLoadMode mode);
	}
	public static class SimpleViewHolder extends RecyclerView.ViewHolder{
		SwipeLayout swipeLayout;
		ImageView image_file;
		ImageView progress;
		TextView tv_reload;
		TextView tv_delete;
		TextView tv_name;
		TextView tv_speed;
		TextView tv_size;
		RelativeLayout layout_item;
		TextView state;
		

		public SimpleViewHolder(View itemView) {
			super(itemView);
			swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
			image_file = (ImageView) itemView.findViewById(R.id.image_file);
			tv_reload = (TextView) itemView.findViewById(R.id.tv_reload);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			progress = (ImageView) itemView.findViewById(R.id.ivDownloadProgress);
			tv_speed = (TextView) itemView.findViewById(R.id.tv_speed);
			tv_size = (TextView) itemView.findViewById(R.id.tv_size);
			tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
			layout_item = (RelativeLayout) itemView.findViewById(R.id.layout_item);
			state = (TextView) itemView.findViewById(R.id.tvState);
		}
		
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}
	
	

}
