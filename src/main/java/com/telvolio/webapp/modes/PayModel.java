package com.telvolio.webapp.modes;

/**
 * A payment request: paytype WEIXIN or ALIPAY, the order string (forwardurl) and the JS function
 * that gets the result. Filled from a http://local/pay? link or from the page's payType call.
 */
public class PayModel {
    private String paytype;
    private String forwardurl;
    private String callbackMethod;

    public PayModel(String paytype, String forwardurl, String callbackMethod) {
        this.paytype = paytype;
        this.forwardurl = forwardurl;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getForwardurl() {
        return forwardurl;
    }

    /**
     * The only field that can change after construction; paytype and callbackMethod stay fixed.
     */
    public void setForwardurl(String forwardurl) {
        this.forwardurl = forwardurl;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
