/*
 * Carries one signal record as twelve String fields covering position, speed, device and posting
 * details, with a getter and setter for each. Every field is also public, so code can read or
 * write it directly without the accessors, and logic added to a setter would not see those writes.
 * No value is parsed or checked here, so coordinates, speed and times stay text until a caller
 * converts them.
 */
package com.torlenix.model;

public class AllSignalModel {
    public String date;
    public String interval;
    public String speed;
    public String imei;
    public String number;
    /**
     * Latitude and longitude are kept as text, so a blank or malformed value only surfaces when
     * something parses it; Double.parseDouble, for example, throws NumberFormatException on an
     * empty string.
     */
    public String currentLat;
    public String currentLng;
    public String statusType;
    public String time;
    public String messageType;
    public String postDateTime;
    public String postType;

    public String getCurrentLat() {
        return currentLat;
    }

    public String getCurrentLng() {
        return currentLng;
    }

    public String getDate() {
        return date;
    }

    public String getImei() {
        return imei;
    }

    public String getInterval() {
        return interval;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getNumber() {
        return number;
    }

    public String getPostDateTime() {
        return postDateTime;
    }

    public String getPostType() {
        return postType;
    }

    public String getSpeed() {
        return speed;
    }

    public String getStatusType() {
        return statusType;
    }

    public String getTime() {
        return time;
    }

    public void setCurrentLat(String currentLat) {
        this.currentLat = currentLat;
    }

    public void setCurrentLng(String currentLng) {
        this.currentLng = currentLng;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPostDateTime(String postDateTime) {
        this.postDateTime = postDateTime;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Lists ten of the twelve fields and leaves out speed and time, so those never appear in
     * output built from this string. A null field prints as the word null through string
     * concatenation.
     */
    @Override
    public String toString() {
        return "AllSignalModel{" +
                ", date='" + date + '\'' +
                ", imei='" + imei + '\'' +
                ", number='" + number + '\'' +
                ", currentLat='" + currentLat + '\'' +
                ", messageType='" + messageType + '\'' +
                ", currentLng='" + currentLng + '\'' +
                ", postDateTime='" + postDateTime + '\'' +
                ", postType='" + postType + '\'' +
                ", statusType='" + statusType + '\'' +
                ", interval='" + interval + '\'' +
                '}';
    }
}
