/*
 * Forwards the web engine's events to a Browser and to the Activity holding it. Titles and
 * progress go to the browser's listener lists. A full-screen video view is placed in videoFullView
 * and later removed. File requests start a system chooser, and ActivityResult later passes the
 * chosen file to the callback stored on the browser. The browser's context must be an Activity for
 * the chooser to start.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Chrome client of a Browser: title and progress to its listeners, full-screen video, file
 * chooser and location prompts.
 */
public class BrowserChromeClient extends WebChromeClient {

    private final Browser browser;
    private FrameLayout videoFullView;
    private View customView;
    /**
     * Set together with customView while a video is full screen; both are null otherwise.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    public BrowserChromeClient(Browser browser, FrameLayout videoFullView) {
        this.browser = browser;
        this.videoFullView = videoFullView;
    }

    /**
     * Later show and hide calls use this container.
     */
    public void setVideoFullView(FrameLayout videoFullView) {
        this.videoFullView = videoFullView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        browser.receivedTitleListeners.run(browser.getContext(), browser, title);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        browser.pageProgressListeners.run(browser.getContext(), browser, progress);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time: a second request is told at once that it is hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        videoFullView.addView(view);
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        // The engine's callback is told the view is gone only after it has been removed and the
        // container hidden.
        videoFullView.removeView(customView);
        videoFullView.setVisibility(View.GONE);
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    /**
     * The older single-file chooser; the one and two argument forms arrive here too.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The callback waits on the browser until ActivityResult answers and clears it.
        browser.mUploadMessage = uploadMsg;
        startChooser(acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        browser.mUploadCallback = filePathCallback;
        String[] types = fileChooserParams.getAcceptTypes();
        // Only the first accepted type is used; when none is given, startChooser falls back to any
        // file type.
        startChooser(types != null && types.length > 0 ? types[0] : null);
        // Returning true tells the engine the request is taken and its callback will be answered.
        return true;
    }

    private void startChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        ((Activity) browser.getContext()).startActivityForResult(
                Intent.createChooser(intent, "选择文件"), Browser.FILECHOOSER_RESULTCODE);
    }

    /**
     * Location is granted here; the is_location switch guards the JS side.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // The arguments mean allow, but do not remember, so every origin is granted again each
        // time it asks.
        callback.invoke(origin, true, false);
    }
}
