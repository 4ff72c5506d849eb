package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.tencent.smtt.sdk.DownloadListener;

/**
 * Sends a file the page wants to download to the download screen.
 */
public class BrowserDownLoadListener implements DownloadListener {

    private final Context context;

    public BrowserDownLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        Intent intent = new Intent(context, DownLoadManageActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("mimetype", mimetype);
        // The name comes from contentDisposition when given, else from the url; the type can
        // supply the extension.
        intent.putExtra("fileName", URLUtil.guessFileName(url, contentDisposition, mimetype));
        intent.putExtra("contentLength", contentLength);
        context.startActivity(intent);
    }

    /**
     * Downloads a bare address the page passed through the JS bridge; the type comes from its
     * file extension and the length is not known yet.
     */
    public void downLoadFileByJS(String url) {
        String mimetype = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        // With no disposition the name comes from the url alone; mimetype is null for an unknown
        // extension, and 0 stands for an unknown length.
        onDownloadStart(url, null, null, mimetype, 0);
    }
}
