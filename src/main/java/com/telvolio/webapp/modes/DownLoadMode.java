/*
 * Models one file download as a row of the "download" table for the xutils database. Every field
 * marked @Transient stays out of the row, so only state, url, id, name, path, sizes and mime type
 * are stored. The state code in downState indexes the label and icon tables, and the display
 * getters for progress, ratio and speed derive their strings from total and current. setFileName
 * and then setSavePath must run before createFile, fileExists, delete or openFile act on the file,
 * since those read savePath. equals and hashCode both key on id plus url, so url must be set
 * before either is used.
 */
package com.telvolio.webapp.modes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.utils.Utils;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * @类描述: 下载mode
 */
@Table(name = "download")
public class DownLoadMode implements Serializable {
    /**
     * The state codes double as indexes into DownLoadStates and DownLoadStateIcons, so their
     * values must stay 0 to 5 and in step with those arrays.
     */
    @Transient
    public static final int State_Fail = 0;
    @Transient
    public static final int State_Pause = 1;
    @Transient
    public static final int State_DownLoading = 2;
    @Transient
    public static final int State_DownLoadOk = 3;
    @Transient
    public static final int State_wait = 4;
    @Transient
    public static final int State_del = 5;
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * Holds labels for codes 0 to 4 only; State_del has no entry here, which is why
     * getDownLoad_text answers it separately.
     */
    @Transient
    public final String[] DownLoadStates = {"失败","继续", "暂停", "完成", "等待"};
    /**
     * Has six entries, one per state code including State_del, so getDownLoad_icon can index it
     * for every code.
     */
    @Transient
    public final int[] DownLoadStateIcons = {R.mipmap.local_down_fail,
            R.mipmap.local_down_start, R.mipmap.local_down_pause,
            R.mipmap.local_down_ok,  R.mipmap.local_down_pause,
            R.mipmap.local_down_del_ok};
    @Transient
    public final int[] DownLoadType_icons =  {R.mipmap.local_down_type_doc,
            R.mipmap.local_down_type_excl,
            R.mipmap.local_down_type_pdf,
            R.mipmap.local_down_type_ppt,
            R.mipmap.local_down_type_war,
            R.mipmap.local_down_type_video,
            R.mipmap.local_down_type_audio,
            R.mipmap.local_down_type_other};


    /**
     * Zero means the type icon is not yet chosen; getDownLoadType_icon fills it on first call and
     * returns the cached value after that.
     */
    @Transient
    public int downLoadType_icon=0;

    @Transient
    public int downLoadState_icon= DownLoadStateIcons[State_DownLoading];
    @Transient
    public String downLoad_text="";

    @Transient
    private String speed="";

    /**下载状态*/
    public int downState=State_wait;
    /**
     * 下载地址
     */
    private String url;
    /**
     * 标识，唯一
     */
    public long id;
    /**
     * 文件名称
     */
    public String fileName;
    /**
     * 保存路径
     */
    private String savePath;
    /**
     * 文件长度
     */
    public long total;
    /**
     * 上次下载,开始的时间
     */
    @Transient
    public long oldTimeMillis;
    /**
     * 总共下载了多长
     */
    public long current;
    /**
     * 文件类型
     */
    private String mimetype;

    public int getProgress() {

        // Integer percent, with the multiply done before the divide to keep precision: current 512
        // and total 2048 give 51200 / 2048 = 25, and a total of 0 yields 0 instead of a division
        // by zero.
        return (int)(total==0?0:(current * 100 / total));
    }

    public String getRatio() {
        // Unfinished downloads show done and total in megabytes, so 1048576 of 3145728 bytes gives
        // "1.00M/3.00M"; finished or deleted ones show only the size.
        if(!(downState == State_DownLoadOk||downState==State_del)){
            return String.format("%.2f", (current * 1.0 / 1024 / 1024)) + "M/"
                    + String.format("%.2f", (total * 1.0 / 1024 / 1024)) + "M";
        }else{
            return "大小:"+String.format("%.2f", (total * 1.0 / 1024 / 1024)) + "M";
        }


    }
    /**
     * Compares the new byte count with the stored current and the sample time with oldTimeMillis,
     * so it must run before the caller overwrites those fields; it updates neither of them itself.
     */
    public void setSpeed(long current, long currentTimeMillis) {

        // No earlier sample exists yet, so no rate can be measured.
        if(oldTimeMillis==0){
              this.speed ="0 M/s";
        }else{

            double time = (currentTimeMillis-oldTimeMillis)/1000.0;
            double bytes = current-this.current;
            // Bytes over seconds over 1048576: 1048576 more bytes in 2000 ms give 1.0 / 2.0 =
            // "0.500M/s".
            double speedM = bytes / (time*1024*1024);
            this.speed = String.format("%.3f", speedM) + "M/s";
        }

    }

    public String getSpeed() {

        // Speed is shown only while downloading; other states give an empty string.
        return downState==State_DownLoading?speed:"";
    }

    public String getTotalStr() {
        return  "大小:"+String.format("%.2f", (total * 1.0 / 1024 / 1024)) + "M";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean delete(Context mcontext){
        // Resets time, size and state to waiting before touching the file, so the record is
        // cleared even when no file exists; current is left as it was.
        clearData();
        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);
            if (file.exists()) {
                return file.delete();
            }
        }
        // Returns true only when a file existed at savePath and was removed.
        return false;

    }
    public boolean fileExists(){
        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);
            if (file.exists()) {
                 return true;
            }
        }
        return false;

    }
    public void  createFile(){
        // Needs savePath set by setSavePath first; with it null, the File constructor throws.
        File file = new File(savePath);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void clearData(){
        oldTimeMillis =0;
        total=0;
        downState=DownLoadMode.State_wait;

    }

    public void setSavePath(Context mContext) {
        String savepaths = Constants.getDowloadDir(mContext);
        // Spaces are removed from the name, so "my report.pdf" is stored as "myreport.pdf" under
        // the download directory; fileName must be set beforehand.
        this.savePath = savepaths+ File.separator+fileName.replace(" ","");
    }
    public String getSavePath() {
       return savePath;
    }

    public String getDownLoad_text() {
        // Handled before the array lookup because DownLoadStates has no index 5.
        if(downState==State_del){
            return "已经删除";
        }
        return DownLoadStates[downState];
    }

    public int getDownLoad_icon() {

        return DownLoadStateIcons[downState];
    }



    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public void openFile(final Context mcontext) {
        Intent intent = new Intent();
        // Needed when mcontext is not an activity, since starting one from another context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(savePath)),mimetype);

        // Any failure to start, such as no app handling this type, ends in a toast instead of a
        // crash.
        try {
            mcontext.startActivity(intent);
        } catch (Exception e) {

            Utils.showToast(mcontext,"未发现可以打开的软件");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownLoadMode that = (DownLoadMode) o;

        // Identity is id plus url, matching hashCode; a null url here throws.
        return id == that.id && url.equals(that.url);
    }

    @Override
    public int hashCode() {
        int result = url.hashCode();
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }

    public int getDownLoadType_icon() {
        // Picks the icon by a substring found anywhere in the lower-cased name, checked in the
        // order below, so the first match wins: "pdf_doc.zip" gets the doc icon, not the archive
        // one.
        if(downLoadType_icon==0) {

            if (TextUtils.isEmpty(fileName)) {
                downLoadType_icon = R.mipmap.local_down_type_other;
            } else {
                if (fileName.toLowerCase().contains("doc")) {
                    downLoadType_icon = R.mipmap.local_down_type_doc;
                } else if (fileName.toLowerCase().contains("excel")) {
                    downLoadType_icon = R.mipmap.local_down_type_excl;
                } else if (fileName.toLowerCase().contains("pdf")) {
                    downLoadType_icon = R.mipmap.local_down_type_pdf;
                } else if (fileName.toLowerCase().contains("ppt")) {
                    downLoadType_icon = R.mipmap.local_down_type_ppt;
                } else if (fileName.toLowerCase().contains("war")
                        || fileName.toLowerCase().contains("zip")
                        || fileName.toLowerCase().contains("rar")) {
                    downLoadType_icon = R.mipmap.local_down_type_war;
                } else if (fileName.toLowerCase().contains("video")) {
                    downLoadType_icon = R.mipmap.local_down_type_video;
                } else if (fileName.toLowerCase().contains("audio") || fileName.toLowerCase().contains("mp3")) {
                    downLoadType_icon = R.mipmap.local_down_type_audio;
                } else {
                    downLoadType_icon = R.mipmap.local_down_type_other;
                }
            }
        }
        return downLoadType_icon;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
