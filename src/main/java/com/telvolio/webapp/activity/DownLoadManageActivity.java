/*
 * Download manager screen: lists the stored download records in a swipeable list, adds or resumes
 * the download passed in the intent extras, queues pending records and starts DownLoadFileService.
 * initView, run first by BaseActivity, registers with EventBus and builds the adapter over
 * downLoadModes; initData then fills that list from the database. Row buttons reach this class
 * through ControlListener and become service intents, and state changes come back as DownLoadMode
 * events handled on the main thread. onDestroy unregisters from EventBus and calls exitDownLoad.
 */
package com.telvolio.webapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.telvolio.knhmkii.R;
import com.telvolio.webapp.adapter.DownLoadRecyclerViewAdapter2;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.download.DownloadTaskManager;
import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.service.DownLoadFileService;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.lidroid.xutils.DbUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DownLoadManageActivity extends BaseActivity implements DownLoadRecyclerViewAdapter2.ControlListener {
    private RelativeLayout mNavLayout;
    private TextView mTitle;
    private ImageView mBackAction;//返回事件
    private RecyclerView recycler_view;
    private DownLoadRecyclerViewAdapter2 mAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Database settings built in initData before any DownloadModeDb access: loadfile.db in the
     * download directory, version 1.
     */
    private DbUtils.DaoConfig config;
    private int old_Position = -1;
    private final String savepath = "下载文件的存放路径为：";
    ProgressDialog dialog = null;

    /**
     * Passed to the adapter in initView; it is empty until initData appends the stored records.
     */
    private List<DownLoadMode> downLoadModes = new ArrayList<>();

    /**
     * Starts the screen with no extras, so initData skips the URL branch and only reloads stored
     * records.
     */
    public static void openDownLoadManageActivity(Context context) {
        Intent intent = new Intent(context, DownLoadManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        super.initView();
        // Registered here, before initData starts the service, so events posted from then on reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_download_manage);
        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
        mTitle = (TextView) findViewById(R.id.navTitle);
        // mNavColor is 0 when is_nav is false; unlike AboutActivity, this screen shows the bar
        // either way.
        mNavLayout.setBackgroundColor(mNavColor);
        mBackAction = (ImageView) findViewById(R.id.ivBack);
        mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
        mBackAction.setVisibility(View.VISIBLE);
        mBackAction.setOnClickListener(this);
        mTitle.setText("下载管理");

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        dialog = new ProgressDialog(mcontext);
        linearLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new DownLoadRecyclerViewAdapter2(this, downLoadModes);
        // Single mode lets only one row be swiped open at a time.
        mAdapter.setMode(Attributes.Mode.Single);
        mAdapter.setControlListener(this);
        View header = LayoutInflater.from(this).inflate(R.layout.download_heard, recycler_view, false);
        // The header takes adapter position 0, which is why list index i maps to row i + 1
        // elsewhere in this class.
        mAdapter.setHeaderView(header);
        recycler_view.setAdapter(mAdapter);

        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change closes every open row.
                mAdapter.closeAllItems();
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // Built afresh each time initData runs, and the same config is passed to every
        // DownloadModeDb.getInstance call below.
        config = new DbUtils.DaoConfig(getApplicationContext());
        config.setDbName("loadfile.db");
        config.setDbDir(Constants.getDowloadDir(getApplicationContext()));

        config.setDbVersion(1);
        // Extras set by the caller: URL, mimetype, fileName and contentLength. Only a non-empty
        // URL creates or updates a record.
        String url = getIntent().getStringExtra("URL");
        String mimetype = getIntent().getStringExtra("mimetype");
        String fileName = getIntent().getStringExtra("fileName");
        long contentLength = getIntent().getLongExtra("contentLength", 0);
        DownLoadMode downLoadMode;
        if (!TextUtils.isEmpty(url)) {
            // The URL is looked up first, so opening the same link twice reuses one record.
            downLoadMode = DownloadModeDb.getInstance(mcontext, config).findDataByUrl(url);
            // Unknown URL: stored as State_wait with the current start time. The total comes from
            // contentLength, which is 0 when that extra is absent.
            if (downLoadMode == null) {
                DownLoadMode newDownLoadMode = new DownLoadMode();
                newDownLoadMode.oldTimeMillis = System.currentTimeMillis();
                newDownLoadMode.setUrl(url);
                newDownLoadMode.total = contentLength;
                newDownLoadMode.setMimetype(mimetype);
                newDownLoadMode.setFileName(fileName);
                newDownLoadMode.setSavePath(mcontext);
                newDownLoadMode.downState = DownLoadMode.State_wait;
                newDownLoadMode.createFile();

                DownloadModeDb.getInstance(mcontext, config).saveBindingId(newDownLoadMode);
            } else {
                // A known URL in State_Pause also goes back to State_wait. Other states are saved
                // unchanged.
                if (downLoadMode.downState == DownLoadMode.State_Pause) {
                    downLoadMode.downState = DownLoadMode.State_wait;
                } else if (downLoadMode.downState == DownLoadMode.State_del) {//已经下载完成的任务，修改状态为准备下载
                    downLoadMode.downState = DownLoadMode.State_wait;
                    // Like a new record, it gets createFile again before the save below.
                    downLoadMode.createFile();
                }
                DownloadModeDb.getInstance(mcontext, config).saveOrUpdate(downLoadMode);
            }
        }

        // Read after the save above, so a record created here is included in the list.
        List<DownLoadMode> tempdownLoadModes = DownloadModeDb.getInstance(mcontext, config).findAll();
        if (tempdownLoadModes != null && tempdownLoadModes.size() > 0) {
            downLoadModes.addAll(tempdownLoadModes);
        }
        mAdapter.notifyDataSetChanged();
        // Records in State_DownLoading or State_wait are queued again, and start(null) then
        // starts the service.
        for (int i = 0; i < downLoadModes.size(); i++) {
            downLoadMode = downLoadModes.get(i);
            if (downLoadMode.downState == DownLoadMode.State_DownLoading || downLoadMode.downState == DownLoadMode.State_wait) {
                DownloadTaskManager.getInstance().addDownloadTask(downLoadMode);
            }
        }
        start(null);
    }

    /**
     * Queues the given download (if any) afresh and starts the download service.
     *
     * @param downLoadMode download to restart, or null to only start the service
     */
    private void start(DownLoadMode downLoadMode) {
        // Resets the record to State_wait and posts it, so its row refreshes through
        // onEventMainThread.
        if (downLoadMode != null) {
            downLoadMode.clearData();
            downLoadMode.downState = DownLoadMode.State_wait;
            DownloadTaskManager.getInstance().addDownloadTask(downLoadMode);
            EventBus.getDefault().post(downLoadMode);
        }
        // The service is started on every call, with or without a record; the ACTION_START intent
        // carries no record.
        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        intent.setAction(DownLoadFileService.ACTION_START);
        mcontext.startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // dialog may be the one shown by delete rather than the one made in initView.
        if (dialog != null) {
            dialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        // Called after unregistering, so any event posted while downloads stop is no longer
        // delivered to this screen.
        DownloadTaskManager.getInstance().exitDownLoad();

    }

    /**
     * Replaces the matching record at the same index, so the list order is kept. Events for
     * records not found by indexOf are ignored. The adapter row is index + 1: for example, index 3
     * refreshes adapter position 4.
     */
    public void onEventMainThread(DownLoadMode downLoadMode) {
        // A State_del event hides whichever progress dialog is current, including the one shown by
        // delete.
        if (downLoadMode.downState == DownLoadMode.State_del && dialog != null) {
            dialog.hide();
        }
        // The lookup runs on the adapter's dataset, and the index found is then used on
        // downLoadModes. Matching follows DownLoadMode's equals, as indexOf does.
        int index = mAdapter.getmDataset().indexOf(downLoadMode);
        if (index != -1) {
            // Removing and then adding at the same index swaps in the posted object, so later
            // lookups and rows see its fields.
            downLoadModes.remove(index);
            downLoadModes.add(index, downLoadMode);
            // State_DownLoading rows are redrawn through updata only when near the visible range.
            // Other states refresh that single row.
            if (downLoadMode.downState == DownLoadMode.State_DownLoading) {
                int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPos = linearLayoutManager.findLastVisibleItemPosition();
                // For example, firstPos 2 and lastPos 6 accept index 1 to 6, that is, rows 2 to 7.
                if (index + 1 >= firstPos && index <= lastPos) {
                    mAdapter.updata(linearLayoutManager, downLoadMode, index + 1);
                }
            } else {
                mAdapter.notifyItemRangeChanged(index + 1, 1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void delete(int position, DownLoadMode downLoadMode) {
        // Replaces the dialog created in initView. It is hidden when a State_del event arrives.
        dialog = ProgressDialog.show(mcontext, "提示", "请稍等正在删除...");
        // The record travels in EXTRA_DOWNLOAD_MODE. Position is not used here, nor in reload,
        // start or pause.
        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        intent.setAction(DownLoadFileService.ACTION_DEL);
        intent.putExtra(DownLoadFileService.EXTRA_DOWNLOAD_MODE, downLoadMode);
        mcontext.startService(intent);
    }

    @Override
    public void reload(int position, DownLoadMode downLoadMode) {
        // Asks the service to reload this record; unlike start, the record is not reset or queued
        // here.
        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        intent.setAction(DownLoadFileService.ACTION_RELOAD);
        intent.putExtra(DownLoadFileService.EXTRA_DOWNLOAD_MODE, downLoadMode);
        mcontext.startService(intent);
    }

    @Override
    public void start(int position, DownLoadMode downLoadMode) {
        // The row position is dropped; start resets, queues and posts the record, then starts the
        // service.
        start(downLoadMode);
    }

    @Override
    public void pause(int position, DownLoadMode downLoadMode) {
        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        // Stopping is left to the service through ACTION_STOP; this screen changes nothing itself.
        intent.setAction(DownLoadFileService.ACTION_STOP);
        intent.putExtra(DownLoadFileService.EXTRA_DOWNLOAD_MODE, downLoadMode);
        mcontext.startService(intent);
    }
}
