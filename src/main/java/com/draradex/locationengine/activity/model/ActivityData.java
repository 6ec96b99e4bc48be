/*
 * Records one detected activity with its confidence and time, and orders records so the best
 * candidate comes first: higher confidence, then the lower activity type id, then the newer
 * timestamp.
 */
package com.draradex.locationengine.activity.model;

import com.draradex.locationengine.activity.ActivityType;

import java.io.Serializable;

/**
 * 检测到的用户行为
 */
public final class ActivityData implements Serializable, Comparable {

    public ActivityType activityType;
    public double confidence;
    public long timestamp;

    @Override
    public final int compareTo(Object o) {
        ActivityData obj = (ActivityData) o;

        // Arguments are swapped so higher confidence sorts first: 0.9 against 0.7 gives a negative
        // result, so the 0.9 record comes earlier; a non-ActivityData argument throws
        // ClassCastException at the cast.
        int result = Double.compare(obj.confidence, confidence);
        if (result != 0) {
            // diff
            return result;
        }

        // 相同的权重, 优先使用用户行为活动的id
        result = activityType.id == obj.activityType.id ? 0 : (activityType.id < obj.activityType.id ? -1 : 1);
        if (result != 0) {
            // diff
            return result;
        }

        // 相同的权重相同的行为就感受采样的时间较新的结果
        result = obj.timestamp == timestamp ? 0 : (obj.timestamp < timestamp ? -1 : 1);
        // Timestamps also compare in reverse, so of two equal records the later one sorts first.
        if (result != 0) {
            // diff
            return result;
        }

        // same all
        return 0;
    }

    @Override
    public final String toString() {
        return "ModelActivityData{detectedActivity=" + activityType + ", confidence=" + confidence + ", timestamp="
                + timestamp + "}";
    }
}
