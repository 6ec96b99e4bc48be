/*
 * A plain status and message holder; its fields are package-private and lack Gson annotations, and
 * code sets and reads them through the setters and getters.
 */
package com.torlenix.model.escalation;

public class EscalationMain {
    String status;
    String message;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
