/*
 * Maps one notification's full content from JSON, binding each snake_case key such as
 * "message_mainmessage" to a camelCase field through @SerializedName. Compared with
 * NotificationTitleData, it adds "message_from" and has no "read_status". @Expose matters only
 * when the Gson instance is built with excludeFieldsWithoutExposeAnnotation; otherwise these
 * fields map anyway.
 */
package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationDetailModel {

    /**
     * A Java field can be renamed freely as long as the annotation string stays. Changing the
     * string breaks the match, and the field silently stays null because Gson ignores unknown
     * keys.
     */
    @SerializedName("message_broadcast_id")
    @Expose
    private String messageBroadcastId;
    @SerializedName("message_compose_id")
    @Expose
    private String messageComposeId;
    @SerializedName("message_title")
    @Expose
    private String messageTitle;
    @SerializedName("message_from")
    @Expose
    private String messageFrom;
    @SerializedName("message_mainmessage")
    @Expose
    private String messageMainmessage;

    public String getMessageBroadcastId() {
        return messageBroadcastId;
    }

    public String getMessageComposeId() {
        return messageComposeId;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public String getMessageMainmessage() {
        return messageMainmessage;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageBroadcastId(String messageBroadcastId) {
        this.messageBroadcastId = messageBroadcastId;
    }

    public void setMessageComposeId(String messageComposeId) {
        this.messageComposeId = messageComposeId;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public void setMessageMainmessage(String messageMainmessage) {
        this.messageMainmessage = messageMainmessage;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }
}
