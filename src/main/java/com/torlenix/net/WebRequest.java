/*
 * Builds one shared Retrofit client for the app's backend and exposes each backend call as a
 * method of APIInterface. getSingleton lazily creates a WebRequest, whose constructor asks the
 * nested RestClient for its cached proxy and stores it in the public static apiInterface. Callers
 * then call, for example, WebRequest.apiInterface.setting(ref) and execute or enqueue the returned
 * Call. RestClient sets up lenient Gson, OkHttp with logging and timeouts, and a base URL read
 * from a system property, and it does this only once per process. Gson turns each JSON response
 * into the model class named in the method's Call type.
 */
package com.torlenix.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.torlenix.model.ConfigurationModel;
import com.torlenix.model.EscalationDetail;
import com.torlenix.model.EsclationBeans;
import com.torlenix.model.FcmResponses;
import com.torlenix.model.GeoFenceResponse;
import com.torlenix.model.GetAllNotificationFinalResponse;
import com.torlenix.model.KillSignalBeans;
import com.torlenix.model.LocationUpdateBeans;
import com.torlenix.model.LoginBeans;
import com.torlenix.model.LogoutModel;
import com.torlenix.model.NotificationDetailFinalResponse;
import com.torlenix.model.SettingBeans;
import com.torlenix.model.SignalBeans;
import com.torlenix.model.TriggerSignalBeans;
import com.torlenix.model.UserEscalationModel.UserEscalationFinalResponse;
import com.torlenix.model.VerifyBeans;
import com.torlenix.model.escalation.AddUserEscalationResponse;
import com.torlenix.model.escalation.EscalationMain;
import com.torlenix.model.escalation.UserEscalation;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Holds no per-instance state, because every field is static. An instance only matters for its
 * constructor side effects on those statics.
 */
public class WebRequest {

    /**
     * Lazily created shared instance. It is null until the first getSingleton call and is never
     * reset in this class.
     */
    private static WebRequest mWebrequest = null;
    /**
     * Context given to the most recent constructor call. Each new WebRequest overwrites it for all
     * holders.
     */
    private static Context mContext;
    /**
     * Stays null until some WebRequest has been constructed. Code that reads
     * WebRequest.apiInterface directly must run after getSingleton or the constructor, or it gets
     * a NullPointerException.
     */
    public static APIInterface apiInterface;

    /**
     * The constructor is public, so code can build extra instances directly. Each one reassigns
     * the two statics, but apiInterface still ends up as the same cached proxy.
     */
    public WebRequest(Context mContext) {
        WebRequest.mContext = mContext;
        // RestClient.getClient returns its cached proxy after the first call, so repeated
        // construction does not rebuild Retrofit or OkHttp.
        apiInterface = RestClient.getClient();

    }

    /**
     * Only the context passed on the very first call reaches the constructor. For example, if the
     * first call passes activity A and a later call passes service B, mContext stays A and B is
     * ignored.
     */
    public static WebRequest getSingleton(Context mContext) {

        // Fast path without locking, used once the instance exists.
        if (mWebrequest == null) {

            // Locks on the class object so only one thread at a time can reach the creation step.
            synchronized (WebRequest.class) {

                // Checked again under the lock because two threads may both pass the first check.
                // Without this, the second thread would build a second instance.
                if (mWebrequest == null) {

                    mWebrequest = new WebRequest(mContext);

                }

            }
        }

        // Every caller gets the same instance after the first successful creation.
        return mWebrequest;
    }

    /**
     * Keeps the single Retrofit-generated APIInterface, built on first use and reused afterwards.
     */
    private static class RestClient {

        /**
         * Null until getClient first runs. After that it holds the proxy that every WebRequest
         * shares.
         */
        private static APIInterface apiInterface = null;

        /**
         * Builds the Gson, OkHttp and Retrofit stack only when the cached proxy is missing, then
         * returns the cache.
         */
        public static APIInterface getClient() {

            // Only the first call pays the setup cost. Settings changed later, such as the base
            // URL property, have no effect on the cached proxy.
            if (apiInterface == null) {

                // Lenient parsing lets Gson accept JSON that strict mode rejects, such as unquoted
                // names or single-quoted strings, so loosely formed server replies still map to
                // the model classes.
                Gson gson = new GsonBuilder()

                        .setLenient()

                        .create();

                // At BASIC level the interceptor logs the request method and URL, plus the
                // response code, duration and size. Because of that, values sent through @Query
                // parameters appear in the log, while @Field values travel in the body and do not.
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

                // request and response bodies carry OTPs and device tokens, so they are not logged
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

                // Each of the three timeouts applies separately, each at two minutes. A slow
                // server can therefore hold a call for several minutes in total before it fails
                // with an IOException.
                OkHttpClient client = new OkHttpClient.Builder()

                        .connectTimeout(2, TimeUnit.MINUTES)

                        .readTimeout(2, TimeUnit.MINUTES)

                        .writeTimeout(2, TimeUnit.MINUTES)

                        .addInterceptor(loggingInterceptor)

                        .build();

                // The base URL comes from the orbis.server.url system property, falling back to
                // the built-in default, and Retrofit requires it to end with a slash. Relative
                // paths such as user/get_setting_lwd/ resolve under it. The callback executor
                // affects only enqueue; execute still runs on the calling thread.
                Retrofit retrofit = new Retrofit.Builder()

                        .baseUrl(System.getProperty("orbis.server.url", "http://insight.service.example:65/index.php/"))
                        .client(client)
                        // callbacks on the main thread, as Retrofit does by itself only on Dalvik
                        .callbackExecutor(new Handler(Looper.getMainLooper())::post)

                        .addConverterFactory(GsonConverterFactory.create(gson))

                        .build();

                // The returned object is a dynamic proxy implementing the interface. Each method
                // call only creates a Call, and nothing goes over the network until execute or
                // enqueue is called on it.
                apiInterface = retrofit.create(APIInterface.class);

            }

            // Returns the same proxy on every call after the first.
            return apiInterface;

        }

    }


    public interface APIInterface {
        //user login
        @POST("user/")
        Call<LoginBeans> userLogin(@Query("number") String mobile_no, @Query("KeyHash") String keyhash, @Query("app_name") String appname);

        @FormUrlEncoded
        @POST("user/get_escalation/?")
        Call<EscalationDetail> escalationDetailData(
                @Field("lindex") String lindex
        );

        //trigger signal from client app
        @FormUrlEncoded
        @POST("signals/check_trigger/?")
        Call<TriggerSignalBeans> getSignal(@Field("ref_id") String refId,
                                           @Field("lat") String latitude,
                                           @Field("long") String longitude,
                                           @Field("datetime") String datetime,
                                           @Field("imei") String imeiNumber,
                                           @Field("number") String number,
                                           @Field("messageType") String messageType,
                                           @Field("posdatatime") String posdatatime,
                                           @Field("postype") String postype,
                                           @Field("status") String status,
                                           @Field("interval") String interval,
                                           @Field("speed") String speed,
                                           @Field("trigger_from") String triggerFrom);

        //send GPS signal from client
        @POST("signals/?")
        Call<SignalBeans> signal(@Query("datetime") String signalTime, @Query("imei") String imeiNo, @Query("number") String number, @Query("messageType") String msgType, @Query("lat") String latitude, @Query("long") String longitude, @Query("posdatatime") String posDataTime, @Query("postype") String posType, @Query("status") String status, @Query("interval") String interval, @Query("speed") String speed);

        //verify client OTP
        @FormUrlEncoded
        @POST("user/verify_otp/?")
        Call<VerifyBeans> verifyOTP(@Field("app_name") String appname,
                                    @Field("app_version") String appversion,
                                    @Field("imei_no") String imei,
                                    @Field("number") String number,
                                    @Field("app_type") String appType,
                                    @Field("device_type") String deviceType,
                                    @Field("device_id") String deviceId,
                                    @Field("device_token") String deviceToken,
                                    @Field("otp") String optCode,
                                    @Field("carrier") String simOperator,
                                    @Field("model") String model,
                                    @Field("version") String version);

        //app setting from backend
        @POST("user/get_setting_lwd/?")
        Call<SettingBeans> setting(@Query("ref") String refId);

        //update location to backend
        @FormUrlEncoded
        @POST("user/location_update/?")
        Call<LocationUpdateBeans> userLocationUpdate(@Field("ref_id") String refId,
                                                     @Field("lat") String latitude,
                                                     @Field("long") String longitude,
                                                     @Field("datetime") String datetime,
                                                     @Field("imei") String imeinumber,
                                                     @Field("number") String number,
                                                     @Field("messageType") String messagetype,
                                                     @Field("posdatatime") String posdatatime,
                                                     @Field("postype") String postype,
                                                     @Field("status") String status,
                                                     @Field("interval") String interval,
                                                     @Field("speed") String speed,
                                                     @Field("serialNumber") String serialNumber);

        //check signal from backend
        @POST("user/check_signal/?")
        Call<KillSignalBeans> killSignal(@Query("ref") String imeiNumber);

        //Logout user from Client
        @FormUrlEncoded
        @POST("user/logout_user/")
        Call<LogoutModel> logoutUser(@Field("number") String number);


        /**
         * Every setting goes to the server as a string. Callers must pass arguments in exactly
         * this order, because swapping two adjacent String arguments still compiles. The field
         * names, including their spelling, are what the server receives.
         */
        @FormUrlEncoded
        @POST("user/getAppSettingsResponse")
        Call<ConfigurationModel> updateConfiguration(@Field("activity_based_locations") String activity_based_locations,
                                                     @Field("imei_no") String imei_no,
                                                     @Field("app_name") String app_name,
                                                     @Field("app_version") String app_version,
                                                     @Field("setting_name") String setting_name,
                                                     @Field("trigger_sos") String trigger_sos,
                                                     @Field("trigger_level") String trigger_level,
                                                     @Field("rip_alarm") String rip_alarm,
                                                     @Field("sms") String sms,
                                                     @Field("gps_position_criteria") String gps_position_criteria,
                                                     @Field("gps_frequency") String gps_frequency,
                                                     @Field("settings_access") String settings_access,
                                                     @Field("calendar") String calendar,
                                                     @Field("finger_print_lock") String finger_print_lock,
                                                     @Field("unique_id") String unique_id,
                                                     @Field("setting_id") String setting_id,
                                                     @Field("minambertimerhours") String minambertimerhours,
                                                     @Field("minambertimerminutes") String minambertimerminutes,
                                                     @Field("maxambertimerhours") String maxambertimerhours,
                                                     @Field("maxambertimerminutes") String maxambertimerminutes,
                                                     @Field("minmandowntimerminutes") String minmandowntimerminutes,
                                                     @Field("minmandowntimerseconds") String minmandowntimerseconds,
                                                     @Field("maxmandowntimerminutes") String maxmandowntimerminutes,
                                                     @Field("maxmandowntimerseconds") String maxmandowntimerseconds,
                                                     @Field("gps_lat") String gps_lat,
                                                     @Field("gps_lng") String gps_lng,
                                                     @Field("phone_no") String phone_no,
                                                     @Field("carrier") String carrier,
                                                     @Field("model") String model,
                                                     @Field("version") String version,
                                                     @Field("device_id") String device_id,
                                                     @Field("is_device_on_mdm") String is_device_on_mdm,
                                                     @Field("coorrdinates_refresh_rate") String coorrdinates_refresh_rate,
                                                     @Field("amber_timer_pre_alerts_minutes") String amber_timer_pre_alerts_minutes,
                                                     @Field("amber_timer_pre_alerts_seconds") String amber_timer_pre_alerts_seconds,
                                                     @Field("escalation_status") String escalation_status);

        /**
         * Uses the same path as clearAllNotification. The two differ only in the single field they
         * send: this one sends one message_broadcast_id, the other sends a number.
         */
        @FormUrlEncoded
        @POST("user/delete_user_notifications")
        Call<LogoutModel> deleteNotification(
                @Field("message_broadcast_id") String message_broadcast_id
        );

        /**
         * Same endpoint as deleteNotification, but keyed by the user's number instead of a single
         * broadcast id.
         */
        @FormUrlEncoded
        @POST("user/delete_user_notifications")
        Call<LogoutModel> clearAllNotification(
                @Field("number") String number
        );

        /**
         * Fetches the notification list for one number as a GetAllNotificationFinalResponse.
         */
        @FormUrlEncoded
        @POST("user/get_all_titles_by_number")
        Call<GetAllNotificationFinalResponse> getAllNotification(
                @Field("number") String number
        );

        /**
         * Both ids are sent together to fetch the body of a single message.
         */
        @FormUrlEncoded
        @POST("user/get_message_body")
        Call<NotificationDetailFinalResponse> getMessageBody(
                @Field("message_compose_id") String message_compose_id,
                @Field("message_broadcast_id") String message_broadcast_id
        );

        /**
         * Coordinates and radius are strings, so callers choose the number format that the server
         * parses.
         */
        @FormUrlEncoded
        @POST("user/geofenceSettingsFromApp")
        Call<GeoFenceResponse> geoFenceUpdateToBackend(
                @Field("user_name") String userName,
                @Field("phone") String phone,
                @Field("serial_number") String serialNumber,
                @Field("latitude") String latitude,
                @Field("longitude") String longitude,
                @Field("radius") String radius,
                @Field("homesafe_name") String homesafeName,
                @Field("device_type") String deviceType
        );

        /**
         * Uses serial_number with an underscore, while the escalation calls use serialNumber. Each
         * key must stay exactly as written.
         */
        @FormUrlEncoded
        @POST("user/deleteGeofenceSettingsFromApp")
        Call<GeoFenceResponse> deleteUserGeofence(
                @Field("serial_number") String serialNumber
        );

        /**
         * Not form-encoded, so ref travels as a URL query parameter with an empty POST body.
         */
        @POST("user/profile_download/?")
        Call<EsclationBeans> EsclationDetail(
                @Query("ref") String ref
        );

        /**
         * Creates a contact under the given groupId. updateEscalation instead identifies an
         * existing contact by identifier.
         */
        @FormUrlEncoded
        @POST("user/addUserEscalation")
        Call<AddUserEscalationResponse> addEscalation(
                @Field("serialNumber") String serialNumber,
                @Field("name") String name,
                @Field("officeNo") String officeNo,
                @Field("telephone") String telephone,
                @Field("mobile") String mobile,
                @Field("email") String email,
                @Field("groupId") String groupId
        );

        /**
         * Removes a single contact, picked by serialNumber together with identifier.
         */
        @FormUrlEncoded
        @POST("user/deleteEscalationContact")
        Call<AddUserEscalationResponse> deleteEscalationContact(
                @Field("serialNumber") String serialNumber,
                @Field("identifier") String identifier
        );

        /**
         * Sends only the serial number and parses the reply as a ConfigurationModel.
         */
        @FormUrlEncoded
        @POST("user/acknowledgeCronForHomesafeUserDetails")
        Call<ConfigurationModel> acknowledgement(
                @Field("serial_number") String serial_number
        );

        /**
         * Returns a raw Gson JsonObject instead of a model class, so callers read the reply fields
         * by name. The capitalised field keys are sent exactly as written.
         */
        @FormUrlEncoded
        @POST("user/diagnosticApiForApps")
        Call<JsonObject> diagnosticApiForApps(
                @Field("serial_number") String serial_number,
                @Field("Payload") String payload,
                @Field("Name") String name,
                @Field("PhoneNumber") String phoneNumber,
                @Field("Device_type") String deviceType
        );

        /**
         * All three values are sent as form fields, and the reply is parsed as FcmResponses.
         */
        @FormUrlEncoded
        @POST("user/fcmResponse")
        Call<FcmResponses> acknowledgeToBackend(
                @Field("id") String id,
                @Field("number") String number,
                @Field("user_name") String user_name

        );

        /**
         * Retrofit sends one item[] pair per list element, in list order. For example, ["7", "3"]
         * becomes item[]=7&item[]=3, so the list order carries the new positions. An empty list
         * sends no item[] pair, and a null list is left out entirely.
         */
        @FormUrlEncoded
        @POST("user/updateEscalationPositionDetail")
        Call<AddUserEscalationResponse> updateEscalationPositionDetail(
                @Field("item[]") List<String> item,
                @Field("groupId") String groupId
        );

        /**
         * Same contact fields as addEscalation, but the contact is chosen by identifier rather
         * than placed under a groupId.
         */
        @FormUrlEncoded
        @POST("user/updateUserEscalation")
        Call<AddUserEscalationResponse> updateEscalation(
                @Field("serialNumber") String serialNumber,
                @Field("name") String name,
                @Field("officeNo") String officeNo,
                @Field("telephone") String telephone,
                @Field("mobile") String mobile,
                @Field("email") String email,
                @Field("identifier") String identifier
        );

        /**
         * Sends a parameter and a subject, and parses the reply as EscalationMain.
         */
        @FormUrlEncoded
        @POST("user/escalation_mail")
        Call<EscalationMain> escalationMail(
                @Field("parameter") String parameter,
                @Field("subject") String subject);


        /**
         * Gets the contacts tied to one serial number as a UserEscalationFinalResponse.
         */
        @FormUrlEncoded
        @POST("user/get_user_escalation")
        Call<UserEscalationFinalResponse> getUserEscaltion(
                @Field("serialNumber") String serialNumber
        );

        /**
         * Sends the same serialNumber key as getUserEscaltion but hits a different path, and
         * parses the reply as UserEscalation.
         */
        @FormUrlEncoded
        @POST("user/get_user_global_escalation")
        Call<UserEscalation> getGlobalEscalationEscalation(
                @Field("serialNumber") String serialNumber

        );

    }

}
