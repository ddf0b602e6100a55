package com.plugin.interfaces;

/**
 * Message posted on the EventBus by the attribution plug-ins (see EventUtils).
 */
public class Event {

    /**
     * Both fields start null. The bean only holds what the poster sets.
     */
    private String type;
    private String msg;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
