package com.telvolio.webapp.fragment;

/**
 * Implemented by a tab's fragment that reacts when its tab is touched or becomes current.
 */
public interface OnTabReselectListener {
    /**
     * Takes no argument; each tab's fragment acts on itself.
     */
    void onTabReselect();
}
