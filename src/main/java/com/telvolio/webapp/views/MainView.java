package com.telvolio.webapp.views;

import com.telvolio.webapp.modes.InitDataMode;

/**
 * The main screen as PageDataPresenter sees it.
 */
public interface MainView {

    /**
     * This is the success outcome; error is called instead when the data cannot be built.
     */
    void initMainDatas(InitDataMode data);

    /**
     * The data could not be built; tag names what failed.
     */
    void error(String msg, Object tag);
}
