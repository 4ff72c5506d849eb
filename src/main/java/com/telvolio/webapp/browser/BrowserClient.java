package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.activity.ThirdpartyActivity;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Page client of a Browser: hands local links to their handlers and runs the Browser's page
 * listeners.
 */
public class BrowserClient extends WebViewClient {

    private final Browser browser;

    public BrowserClient(Browser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = browser.getContext();
        // The first handler that claims the url wins and the later ones are not asked, so the
        // order matters.
        if (OverrideUrlUtils.share(context, browser, url)
                || OverrideUrlUtils.login(context, view, url)
                || OverrideUrlUtils.pay(context, view, url)
                || OverrideUrlUtils.tel(context, url)
                || OverrideUrlUtils.sms(context, url)
                || OverrideUrlUtils.QQChat(context, url, view)
                || OverrideUrlUtils.cleanCache(context, url, view)
                || OverrideUrlUtils.qrcoder(context, url)
                || OverrideUrlUtils.playAudio(context, url)
                || OverrideUrlUtils.openDownLoadManageActivity(context, url, view)) {
            // Handled here, so the browser does not load it and no before-start listener runs.
            return true;
        }
        // In the main screen a link to another host opens in its own screen.
        String host = Uri.parse(url).getHost();
        String pageUrl = view.getUrl();
        String pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        // Urls or pages without a host stay here; hosts compare ignoring case; other screens load
        // every link in place.
        if (context instanceof MainActivityFixup && host != null && pageHost != null
                && !host.equalsIgnoreCase(pageHost)) {
            Intent intent = new Intent(context, ThirdpartyActivity.class);
            intent.putExtra(Constants.URL_PARAM, url);
            context.startActivity(intent);
            return true;
        }
        // Runs only for urls the browser goes on to load itself.
        browser.pageBeforeStartListeners.run(context, browser, url);
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A page other than the error page shows the browser again after an error hid it.
        if (!Browser.errorUrl.equals(url)) {
            browser.setVisibility(View.VISIBLE);
        }
        browser.pageStartedListeners.run(browser.getContext(), browser, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The page reports its description and charset through the JS bridge.
        view.loadUrl("javascript:(function(){var m=document.querySelector('meta[name=\"description\"]');"
                + "local_telvolio_obj.getDescription(m?m.getAttribute('content'):'');"
                + "local_telvolio_obj.getCharset(document.characterSet||document.charset);})()");
        // Ready listeners run as soon as the script is queued.
        browser.pageReadyListeners.run(browser.getContext(), browser, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The browser is hidden behind the error layer and holds the local error page, so a
        // refresh can go back to the failing page.
        browser.setVisibility(View.GONE);
        browser.loadBaseUrl(Browser.errorUrl);
        // Listeners get the failing address, not the error page.
        browser.pageErrorListeners.run(browser.getContext(), browser, failingUrl);
    }
}
