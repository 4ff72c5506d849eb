package com.telvolio.webapp.modes;

import java.util.List;

/**
 * The page's registerPushTag(json) request: the push tags and the JS function that gets the
 * result.
 */
public class TagPushModel {
    /**
     * No setters or constructor; a field left out of the request JSON stays null.
     */
    private List<String> tag;
    private String callbackMethod;

    public List<String> getTag() {
        return tag;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
