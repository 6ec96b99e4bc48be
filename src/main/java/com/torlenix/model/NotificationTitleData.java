/*
 * Maps one entry of the notification list from JSON: ids, title, body text and a read status, each
 * bound to a snake_case key by @SerializedName. Each field is marked @Expose, so it is still
 * included when Gson is set to skip fields without that annotation. The message_broadcast_id and
 * message_compose_id keys are the same ones NotificationDetailModel reads.
 */
package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationTitleData {

    @SerializedName("message_broadcast_id")
    @Expose
    private String messageBroadcastId;
    @SerializedName("message_compose_id")
    @Expose
    private String messageComposeId;
    @SerializedName("message_title")
    @Expose
    private String messageTitle;
    @SerializedName("message_mainmessage")
    @Expose
    private String messageMainmessage;
    /**
     * The read state stays as the raw server string, or null if absent. Telling read from unread
     * is left to whoever compares its value.
     */
    @SerializedName("read_status")
    @Expose
    private String readStatus;

    public String getMessageBroadcastId() {
        return messageBroadcastId;
    }

    public String getMessageComposeId() {
        return messageComposeId;
    }

    public String getMessageMainmessage() {
        return messageMainmessage;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setMessageBroadcastId(String messageBroadcastId) {
        this.messageBroadcastId = messageBroadcastId;
    }

    public void setMessageComposeId(String messageComposeId) {
        this.messageComposeId = messageComposeId;
    }

    public void setMessageMainmessage(String messageMainmessage) {
        this.messageMainmessage = messageMainmessage;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }
}
