package com.telvolio.webapp.modes;

/**
 * Share and sign-in platforms, plus copying the link and opening it in a browser.
 */
public enum SHARE_MEDIA {
    /**
     * Sign-in only ever reports QQ, WEIXIN or SINA.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, COPY, BROWSER
}
