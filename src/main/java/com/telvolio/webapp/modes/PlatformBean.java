package com.telvolio.webapp.modes;

/**
 * One tile of the share sheet: the platform, its label and its icon.
 */
public class PlatformBean {
    private SHARE_MEDIA media;
    private String name;
    /**
     * A drawable resource id, passed to setImageResource when the tile is bound.
     */
    private int icon;

    public PlatformBean(SHARE_MEDIA media, String name, int icon) {
        this.media = media;
        this.name = name;
        this.icon = icon;
    }

    public SHARE_MEDIA getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
