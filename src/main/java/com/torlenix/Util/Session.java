/*
 * Holds one static slot per kind of callback. Each set method stores a listener, replacing any
 * earlier one, and the matching get method calls it if one is present and otherwise does nothing,
 * so screens and services can signal each other without direct references. Listeners stay
 * referenced until they are replaced. Instances add typed reads and writes of the app's default
 * SharedPreferences, choosing the getter or putter from the runtime type of the value passed in.
 */
package com.torlenix.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.torlenix.OrbisRedAlert;
import com.torlenix.interfaces.OnAmberExtendListener;
import com.torlenix.interfaces.OnAmberStopListener;
import com.torlenix.interfaces.OnBackPressDataChange;
import com.torlenix.interfaces.OnFcmNotification;
import com.torlenix.interfaces.OnGeoFenceFromFCM;
import com.torlenix.interfaces.OnLogOutListener;
import com.torlenix.interfaces.OnLogUpdateListener;
import com.torlenix.interfaces.OnSipDialogShowService;
import com.torlenix.interfaces.OnSmsSendCallback;
import com.torlenix.interfaces.OnStopQueueListener;
import com.torlenix.interfaces.OnUpdateOnlineText;
import com.torlenix.interfaces.OnUpdateWidgetListener;
import com.torlenix.interfaces.onTextChangeNetwork;
import com.torlenix.interfaces.updateRecognizationListner;

public class Session {
    /**
     * Some listener slots are public, so they can also be assigned directly without going through
     * their setters.
     */
    public static OnFcmNotification onFcmNotification;
    private static onTextChangeNetwork onChangeOfflineText;
    public static updateRecognizationListner updateRecognizationListner;
    private static OnStopQueueListener onStopQueueListener;
    private static OnUpdateOnlineText onUpdateOnlineText;
    private static OnLogOutListener onLogOutListener;
    public static OnBackPressDataChange onBackPressDataChange;
    public static OnGeoFenceFromFCM onGeoFenceFromFCM;
    private Context mContext;
    private SharedPreferences mPreferences;
    private SharedPreferences mRefreshToken;
    private static OnSmsSendCallback onSmsSendCallback;
    private static OnSipDialogShowService onSipDialogShowService;
    private static OnAmberExtendListener onAmberExtendListener;
    private static OnAmberStopListener onAmberStopListener;
    private static OnUpdateWidgetListener onUpdateWidgetListener;
    private static OnLogUpdateListener onLogUpdateListener;

    public Session(Context context) {
        this.mContext = context;
        // Preferences are opened from the application context, not from the context passed in.
        this.mPreferences = PreferenceManager
                .getDefaultSharedPreferences(OrbisRedAlert.getAppContext());
    }

    public static void setOnSipDialogShowService(OnSipDialogShowService listener) {
        onSipDialogShowService = listener;
    }

    /**
     * Despite their names, the get methods fire their callbacks rather than return them.
     */
    public static void getOnSipDialogListener() {
        if (onSipDialogShowService != null) {
            onSipDialogShowService.showDialogView();
        }
    }

    public static void setAmberExtend(OnAmberExtendListener listener) {
        onAmberExtendListener = listener;
    }

    public static void getAmberExtend() {
        if (onAmberExtendListener != null) {
            onAmberExtendListener.extendAmberTime();
        }
    }

    public static void setAmberStartWidget(OnUpdateWidgetListener listener) {
        onUpdateWidgetListener = listener;
    }

    public static void getAmberStartWidget() {
        if (onUpdateWidgetListener != null) {
            onUpdateWidgetListener.startAmberTimer();
        }
    }

    public static void setAmberStop(OnAmberStopListener listener) {
        onAmberStopListener = listener;
    }

    public static void getAmberStop() {
        if (onAmberStopListener != null) {
            onAmberStopListener.sotpAmberTime();
        }
    }

    public static void setSMSCallBack(OnSmsSendCallback callback) {
        onSmsSendCallback = callback;
    }

    /**
     * The log line is written only when a callback is registered.
     */
    public static void getSmsCallBack(String messageType) {
        if (onSmsSendCallback != null) {
            onSmsSendCallback.updateSmsCallBack(messageType);
            Log.e("onSmsSendCallback", "onSmsSendCallback");
        }
    }

    public static void setChangeOfflineText(onTextChangeNetwork listener) {
        onChangeOfflineText = listener;
    }

    public static void getOfflineText() {
        if (onChangeOfflineText != null) {
            onChangeOfflineText.updateNetworkChange();
        }
    }

    public static void setFcmNotificationListener(OnFcmNotification listener) {
        onFcmNotification = listener;
    }

    public static void getOnFcmUpdate() {
        if (onFcmNotification != null) {
            onFcmNotification.updateLocalData();
        }
    }

    public static void setUpdateRecognizationListner(updateRecognizationListner listener) {
        updateRecognizationListner = listener;
    }

    public static void getUpdateTime(String time) {
        if (updateRecognizationListner != null) {
            updateRecognizationListner.updateTime(time);
        }
    }

    /**
     * Despite its name, this is the setter for the queue listener; getStopQueueListener passes the
     * status flag on to it.
     */
    public static void onStopQueueListener(OnStopQueueListener listener) {
        onStopQueueListener = listener;
    }

    public static void getStopQueueListener(boolean status) {
        if (onStopQueueListener != null) {
            onStopQueueListener.stopQueue(status);
        }
    }

    public static void setOnUpdateOnlineText(OnUpdateOnlineText listener) {
        onUpdateOnlineText = listener;
    }

    public static void getOnUpdateOnlineText() {
        if (onUpdateOnlineText != null) {
            onUpdateOnlineText.updateText();
        }
    }

    public static void setOnLogOutListener(OnLogOutListener listener) {
        onLogOutListener = listener;
    }

    public static void getLogoutListener() {
        if (onLogOutListener != null) {
            onLogOutListener.logOutListener();
        }
    }

    public static void setOnBackPressDataChange(OnBackPressDataChange listener) {
        onBackPressDataChange = listener;
    }

    public static void getBackPressClick() {
        if (onBackPressDataChange != null) {
            onBackPressDataChange.backPressClick();
        }
    }

    public static void setGeoFenceFcm(OnGeoFenceFromFCM listener) {
        onGeoFenceFromFCM = listener;
    }

    public static void getGeoFenceFcm() {
        if (onGeoFenceFromFCM != null) {
            onGeoFenceFromFCM.updateGeofence();
        }
    }

    /**
     * Chooses the getter from the runtime type of the default: an Integer default of 5 reads with
     * getInt and returns 5 when the key is absent. A null or other-typed default reads a String
     * with "" as the fallback. A key stored under a different type makes SharedPreferences throw
     * ClassCastException, so the default's type must match how the value was written.
     */
    public Object getPrefrences(String key, Object object) {

        if (object instanceof String) {
            return this.mPreferences.getString(key, (String) object);
        } else if (object instanceof Boolean) {
            return this.mPreferences.getBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            return this.mPreferences.getLong(key, (Long) object);
        } else if (object instanceof Integer) {
            return this.mPreferences.getInt(key, (Integer) object);
        } else {
            return this.mPreferences.getString(key, "");
        }
    }


    /**
     * Strings, Booleans, Longs and Integers are stored natively. Anything else, including a Float
     * or null, is stored as Gson JSON text, e.g. a list of "a" and "b" becomes ["a","b"], and
     * getPrefrences returns it only as that string.
     */
    public void setPrefrences(String key, Object object) {

        SharedPreferences.Editor editor;

        if (object instanceof String) {
            editor = this.mPreferences.edit().putString(key, (String) object);
        } else if (object instanceof Boolean) {
            editor = this.mPreferences.edit().putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor = mPreferences.edit().putLong(key, (Long) object);
        } else if (object instanceof Integer) {
            editor = this.mPreferences.edit().putInt(key, (Integer) object);
        } else {
            Gson mGson = new Gson();
            editor = mPreferences.edit().putString(key, mGson.toJson(object));
        }
        // commit writes to disk synchronously on the calling thread, and its success result is
        // ignored.
        editor.commit();
    }

    /**
     * Setter for the log listener, which getLogAdapter fires.
     */
    public static void onLogUpdate(OnLogUpdateListener listener) {
        onLogUpdateListener = listener;
    }

    public static void getLogAdapter() {
        if (onLogUpdateListener != null) {
            onLogUpdateListener.updateAdapter();
        }
    }
}
