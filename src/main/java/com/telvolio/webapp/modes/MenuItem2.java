package com.telvolio.webapp.modes;

/**
 * One bottom tab (bottom.json) or left menu row (left_menu.json).
 * style: 1 icon and text, 2 icon only, 3 text only. Icons are mipmap names.
 */
public class MenuItem2 {
    private String name;
    private String title;
    private String url;
    /**
     * Missing from the JSON reads as 0, which matches none of the three styles.
     */
    private int style;
    private String iconNormal;
    private String iconPress;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getStyle() {
        return style;
    }

    public String getIconNormal() {
        return iconNormal;
    }

    public String getIconPress() {
        return iconPress;
    }
}
