/*
 * Holds two String values, signal_status and signal_kill, with a getter and setter each; nothing
 * is parsed or validated here.
 */
package com.torlenix.model;

public class KillSignalDataBeans {
    private String signal_status;
    private String signal_kill;

    public String getSignal_kill() {
        return signal_kill;
    }

    public String getSignal_status() {
        return signal_status;
    }

    public void setSignal_kill(String signal_kill) {
        this.signal_kill = signal_kill;
    }

    public void setSignal_status(String signal_status) {
        this.signal_status = signal_status;
    }
}
