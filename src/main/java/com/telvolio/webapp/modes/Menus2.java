package com.telvolio.webapp.modes;

import java.util.List;

/**
 * A menu read from the assets: the bottom tabs (bottom.json) or the left menu rows
 * (left_menu.json). Colours are strings for Color.parseColor, sizes are dp/sp numbers as text.
 */
public class Menus2 {
    /**
     * Kept as text, so it must be parsed before use.
     */
    private String viewHeight;
    /**
     * Number fields read 0 when the JSON leaves them out; string fields stay null.
     */
    private int defIndex;
    private String itemNormalColor;
    private String itemPressColor;
    private String itemTextSize;
    private String textNormalColor;
    private String textPressColor;
    private List<MenuItem2> items;

    public String getViewHeight() {
        return viewHeight;
    }

    public int getDefIndex() {
        return defIndex;
    }

    public String getItemNormalColor() {
        return itemNormalColor;
    }

    public String getItemPressColor() {
        return itemPressColor;
    }

    public String getItemTextSize() {
        return itemTextSize;
    }

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public String getTextPressColor() {
        return textPressColor;
    }

    public List<MenuItem2> getItems() {
        return items;
    }
}
