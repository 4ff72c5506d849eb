/*
 * Dialog that lists every activity able to view an http URL, shows them in a three-column grid and
 * opens the URL in the one the user picks. setUrl must be called before OK is pressed. The list is
 * queried once in onCreate. The grid adapter and the OK handler share the data list and the
 * selected index mPrePosition: the adapter writes the index when a cell is tapped, and OK reads it
 * to build an explicit VIEW intent for that package.
 */
package com.telvolio.webapp.dialog;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.utils.L;

import java.util.List;

public class BrowserListDialog extends DialogFragment implements View.OnClickListener{
    private RecyclerView mBrowerList;
    private LinearLayoutManager mLayoutManager;
    private BrowserAdapter mAdapter;
    /**
     * Filled once in onCreate and not refreshed while the dialog lives.
     */
    private List<ResolveInfo> data;
    private LayoutInflater mInflater;
    private Button mCancel,mOk;
    private PackageManager pm;
    /**
     * -1 means nothing is selected. Otherwise it is the grid position of the chosen entry in data.
     */
    private int mPrePosition=-1;
    private String url;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is built, which is why it is set in onCreate
        // rather than onCreateView.
        setStyle(STYLE_NO_TITLE,0);
        pm=getContext().getPackageManager();
        data = getInstalledBrowser();
        mInflater=LayoutInflater.from(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.browser_list_layout,container,false);
        mBrowerList=(RecyclerView)view.findViewById(R.id.rvBrowerList);
        // GridLayoutManager is a subclass of LinearLayoutManager, so it fits the field's type; 3
        // is the column count.
        mLayoutManager=new GridLayoutManager(getContext(),3);
        mAdapter=new BrowserAdapter();
        mBrowerList.setLayoutManager(mLayoutManager);
        mBrowerList.setAdapter(mAdapter);
        mCancel=(Button)view.findViewById(R.id.btnCancel);
        mOk=(Button)view.findViewById(R.id.btnOk);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        return view;
    }
    /**
     * Queries activities that accept ACTION_VIEW with the BROWSABLE category on an http URI, so
     * the result is the apps that can open web links.
     */
    private List<ResolveInfo> getInstalledBrowser() {
        Intent filter = new Intent(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.setData(Uri.parse("http://"));
        return  pm.queryIntentActivities(filter, PackageManager.GET_INTENT_FILTERS);
    }

    /**
     * A null or empty url makes OK show a toast instead of opening anything.
     */
    public void setUrl(String url){
        this.url=url;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnOk:
                // Both a selection and a URL are required. Otherwise the toast is shown and the
                // return skips dismiss, so the dialog stays open for another try.
                if (mPrePosition!=-1&&!TextUtils.isEmpty(url)){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    // The target is the package's launcher activity, or the activity that matched
                    // the query when the package has no launcher.
                    String packageName = data.get(mPrePosition).activityInfo.packageName;// 获取包名
                    Intent launchActivity = pm.getLaunchIntentForPackage(packageName);
                    ComponentName componentName = launchActivity == null ? null : launchActivity.resolveActivity(pm); // 获取Activity类名
                    String className = componentName == null ? data.get(mPrePosition).activityInfo.name : componentName.getClassName();
                    L.d(className);
                    // Setting the class makes the intent explicit, so the system chooser is
                    // bypassed and the URL goes straight to the picked app.
                    intent.setClassName(packageName, className);
                    getContext().startActivity(intent);
                }else {
                    Toast.makeText(getContext(),"请选择浏览器",Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        // Reached by Cancel and by a successful OK; a failed OK returned earlier.
        dismiss();
    }

    class BrowserAdapter extends RecyclerView.Adapter<BrowserHodler>{
        @Override
        public BrowserHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrowserHodler(mInflater.inflate(R.layout.browser_list_item,parent,false));
        }

        /**
         * Selection is bound from mPrePosition on every bind, so recycled cells do not keep a
         * stale highlight.
         */
        @Override
        public void onBindViewHolder(final BrowserHodler holder, int position) {
            Drawable icon=data.get(position).activityInfo.loadIcon(pm);
            holder.appIcon.setImageDrawable(icon);
            holder.appName.setText(pm.getApplicationLabel(data.get(position).activityInfo.applicationInfo).toString());
            holder.itemView.setSelected(position == mPrePosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one cell is selected at a time. Tapping the selected cell again changes
                    // nothing. The old cell is rebound, whether it is on screen or not.
                    if (mPrePosition!=holder.getLayoutPosition()){
                        if(mPrePosition>-1){
                            notifyItemChanged(mPrePosition);
                        }
                        holder.itemView.setSelected(true);
                        // The layout position is read at click time, not captured as the bind
                        // position, so it stays current after rebinding.
                        mPrePosition=holder.getLayoutPosition();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while data is null so the grid shows nothing.
            return data==null?0:data.size();
        }
    }
    class BrowserHodler
            extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        public BrowserHodler(View itemView) {
            super(itemView);
            appIcon=(ImageView)itemView.findViewById(R.id.ivAppIcon);
            appName=(TextView)itemView.findViewById(R.id.tvAppName);
        }
    }
}
