package com.telvolio.webapp.modes;

/**
 * EventBus event for the running audio service: the "operator" value of a http://local/audio?
 * link.
 */
public class AudioEventMode {
    private String operator;

    /**
     * Stored as given; the service interprets the value.
     */
    public AudioEventMode(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }
}
