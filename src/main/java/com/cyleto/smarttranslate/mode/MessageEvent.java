package com.cyleto.smarttranslate.mode;

/**
 * An EventBus message: its action names what happened (see Constants and the MainActivity cases).
 */
public class MessageEvent {
    private String action;

    public MessageEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
