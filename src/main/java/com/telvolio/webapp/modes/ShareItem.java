package com.telvolio.webapp.modes;

/**
 * What to share. Filled from a http://local/share? link, from the page's share(json) call
 * (same field names) or from the nav menu.
 */
public class ShareItem {
    /**
     * The names match the keys of the page's share(json) call; renaming a field breaks that
     * mapping.
     */
    public String title;
    public String content;
    public String imageurl;
    public String targetUrl;

    public ShareItem(String title, String content, String imageurl, String targetUrl) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
    }
}
