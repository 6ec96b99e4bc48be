/*
 * Holds a status message record (server and notification status, title, message text and an int
 * id), each with a getter and setter.
 */
package com.torlenix.model;

public class SignalStatusBeans {



    /**
     * These fields have no access modifier, so any class in com.torlenix.model can set them
     * directly and bypass the setters.
     */
    String serverStatus;

    String message;

    String title;

    String notificationStatus;

    /**
     * As a primitive int, an unset id reads 0, not null.
     */
    int id;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
