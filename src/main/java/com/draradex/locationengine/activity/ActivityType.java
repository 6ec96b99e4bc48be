package com.draradex.locationengine.activity;

/**
 * The activities the engine tells apart. The id orders activities of equal confidence (lower
 * first) and is the "type" the app's DraradexDetectedActivityEnum reads, so TILTING sorts before
 * the HOLDING derived from it and ON_FOOT before WALKING.
 */
public enum ActivityType {
    STILL(0),
    ON_FOOT(1),
    TILTING(2),
    WALKING(3),
    HOLDING(4);

    public final int id;

    ActivityType(int id) {
        this.id = id;
    }
}
