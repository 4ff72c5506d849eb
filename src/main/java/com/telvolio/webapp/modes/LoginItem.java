package com.telvolio.webapp.modes;

/**
 * A sign-in request: the platform name (QQ, WEIXIN, otherwise Weibo), the address to open after
 * sign-in and the JS function that gets the result. Filled from a http://local/login? link or from
 * the page's login(json) call.
 */
public class LoginItem {
    /**
     * Public fields, read directly as well; LoginManage.login sends a null platform to Weibo.
     */
    public String platform;
    public String forwardurl;
    public String callbackMethod;

    public LoginItem(String platform, String forwardurl, String callbackMethod) {
        this.platform = platform;
        this.forwardurl = forwardurl;
        this.callbackMethod = callbackMethod;
    }

    public String getPlatform() {
        return platform;
    }
}
