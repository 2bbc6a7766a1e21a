/*
 * Stores app settings, session fields and history lists in one private SharedPreferences file,
 * reached through static getters and setters. Every call goes through sp(), which reaches the file
 * through SKApp's context, so nothing here works before SKApp.onCreate has run. Doubles are kept
 * as long bit patterns and string lists as Gson JSON, because SharedPreferences stores neither
 * directly. cleanDataWhenLogout drops only the session keys and the in-memory sUser.
 * cleanOldVersionData wipes every key except the two server addresses.
 */
package com.dalteto.transport.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalteto.transport.SKApp;
import com.dalteto.transport.db.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 应用配置与登录会话信息，保存在SharedPreferences中
 */
public final class Setting {

    private static final String PREF_NAME = "setting";

    /**
     * These two keys are the only ones cleanOldVersionData keeps.
     */
    private static final String NEW_API = "new_api";
    private static final String GPS_API = "gps_api";
    private static final String DOMAIN = "domain";
    private static final String VERSION_CODE = "version_code";
    /**
     * USER_ID through SITE_LNG form the session set that cleanDataWhenLogout removes in one
     * commit.
     */
    private static final String USER_ID = "user_id";
    private static final String USER_TYPE = "user_type";
    private static final String SITE = "site";
    private static final String SITE_ID = "site_id";
    private static final String NOTIFICATION_NUMBER = "notification_number";
    private static final String DISTANCE_BEGIN = "distance_begin";
    private static final String DISTANCE_END = "distance_end";
    private static final String DISTANCE_LEFT = "distance_left";
    private static final String DISTANCE_PER = "distance_per";
    private static final String COMPANY_LAT = "company_lat";
    private static final String COMPANY_LNG = "company_lng";
    private static final String SITE_LAT = "site_lat";
    private static final String SITE_LNG = "site_lng";
    private static final String LAT = "lat";
    private static final String LON = "lon";
    private static final String OUT = "out";
    private static final String RECEIVE_MESSAGE = "receive_message";
    private static final String RING_ALARM = "ring_alarm";
    private static final String SHOCK_ALARM = "shock_alarm";
    private static final String SAVE_CONSTRUCTION_SITE = "save_construction_site";
    private static final String SAVE_ADD_REQUIREMENT = "save_add_requirement";

    /**
     * 当前登录用户，登录成功后设置
     */
    public static User sUser;

    private Setting() {
    }

    /**
     * Looks the file up again on each call; if SKApp.onCreate has not run, getContext is null and
     * this throws a NullPointerException.
     */
    private static SharedPreferences sp() {
        return SKApp.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(String key, String value) {
        // commit writes synchronously on the calling thread, so the value is on disk when the
        // setter returns; its boolean result is ignored.
        sp().edit().putString(key, value).commit();
    }

    private static void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    private static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    private static void putDouble(String key, double value) {
        // Storing the 64-bit pattern as a long makes the value come back exactly, with none of the
        // precision a float key would lose.
        sp().edit().putLong(key, Double.doubleToLongBits(value)).commit();
    }

    private static double getDouble(String key) {
        SharedPreferences sp = sp();
        // A missing key reads as 0.0, so an unset coordinate and a stored 0.0 look the same to
        // callers.
        return sp.contains(key) ? Double.longBitsToDouble(sp.getLong(key, 0)) : 0;
    }

    private static ArrayList<String> getList(String key) {
        String json = sp().getString(key, null);
        // Returns null, not an empty list, when nothing has been saved under the key.
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken keeps the ArrayList<String> element type, which erasure would
        // otherwise hide from Gson.
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    private static void putList(String key, ArrayList<String> list) {
        // A null list writes a null string, which the SharedPreferences editor treats as removing
        // the key, so getList returns null again afterwards.
        putString(key, list == null ? null : new Gson().toJson(list));
    }

    /**
     * 退出登录时清除会话数据
     */
    public static void cleanDataWhenLogout() {
        // Only the in-memory user and the session keys go. Server addresses, domain, version code,
        // device location, the interval, the alert switches and the history lists stay in place.
        sUser = null;
        sp().edit()
                .remove(USER_ID)
                .remove(USER_TYPE)
                .remove(SITE)
                .remove(SITE_ID)
                .remove(NOTIFICATION_NUMBER)
                .remove(DISTANCE_BEGIN)
                .remove(DISTANCE_END)
                .remove(DISTANCE_LEFT)
                .remove(DISTANCE_PER)
                .remove(COMPANY_LAT)
                .remove(COMPANY_LNG)
                .remove(SITE_LAT)
                .remove(SITE_LNG)
                .commit();
    }

    /**
     * 版本升级后清除旧版本数据（保留服务器地址）
     */
    public static void cleanOldVersionData() {
        SharedPreferences sp = sp();
        SharedPreferences.Editor editor = sp.edit();
        // Removals are only recorded on the editor until commit, so the key set from getAll is not
        // changed while it is iterated. Afterwards getVersionCode returns 0, getOut returns 30 and
        // getDomain returns "".
        for (String key : sp.getAll().keySet()) {
            if (!NEW_API.equals(key) && !GPS_API.equals(key)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * 接口地址，以"/"结尾
     */
    public static String getNewApi() {
        return sp().getString(NEW_API, "http://127.0.0.1:8686/");
    }

    /**
     * 车辆GPS接口地址，以"/"结尾
     */
    public static String getGpsApi() {
        return sp().getString(GPS_API, "http://127.0.0.1:8686/");
    }

    public static String getDomain() {
        // An empty string stands for "no domain chosen"; there is no null default here.
        return sp().getString(DOMAIN, "");
    }

    public static void setDomain(String domain) {
        putString(DOMAIN, domain);
    }

    public static int getVersionCode() {
        return sp().getInt(VERSION_CODE, 0);
    }

    public static void setVersionCode(int versionCode) {
        putInt(VERSION_CODE, versionCode);
    }

    public static String getUserId() {
        return sp().getString(USER_ID, "");
    }

    public static void setUserId(String userId) {
        putString(USER_ID, userId);
    }

    public static int getUserType() {
        return sp().getInt(USER_TYPE, 0);
    }

    public static void setUserType(int userType) {
        putInt(USER_TYPE, userType);
    }

    public static String getSite() {
        // Site and site id default to null, unlike the other string getters, which default to "",
        // so callers must check for null.
        return sp().getString(SITE, null);
    }

    public static void setSite(String site) {
        putString(SITE, site);
    }

    public static String getSiteId() {
        return sp().getString(SITE_ID, null);
    }

    public static void setSiteId(String siteId) {
        putString(SITE_ID, siteId);
    }

    public static int getNotificationNumber() {
        return sp().getInt(NOTIFICATION_NUMBER, 0);
    }

    public static void setNotificationNumber(int number) {
        putInt(NOTIFICATION_NUMBER, number);
    }

    public static String getDistanceBegin() {
        // The distance values are stored as strings, not numbers, and read as "" when unset.
        return sp().getString(DISTANCE_BEGIN, "");
    }

    public static void setDistanceBegin(String distanceBegin) {
        putString(DISTANCE_BEGIN, distanceBegin);
    }

    public static String getDistanceEnd() {
        return sp().getString(DISTANCE_END, "");
    }

    public static void setDistanceEnd(String distanceEnd) {
        putString(DISTANCE_END, distanceEnd);
    }

    public static String getDistanceLeft() {
        return sp().getString(DISTANCE_LEFT, "");
    }

    public static void setDistanceLeft(String distanceLeft) {
        putString(DISTANCE_LEFT, distanceLeft);
    }

    public static int getDistancePer() {
        return sp().getInt(DISTANCE_PER, 0);
    }

    public static void setDistancePer(int distancePer) {
        putInt(DISTANCE_PER, distancePer);
    }

    public static double getCompanyLat() {
        // Reads go through getDouble, so an unset coordinate comes back as 0.0.
        return getDouble(COMPANY_LAT);
    }

    public static void setCompanyLat(double lat) {
        putDouble(COMPANY_LAT, lat);
    }

    public static double getCompanyLng() {
        return getDouble(COMPANY_LNG);
    }

    public static void setCompanyLng(double lng) {
        putDouble(COMPANY_LNG, lng);
    }

    public static double getSiteLat() {
        return getDouble(SITE_LAT);
    }

    public static void setSiteLat(double lat) {
        putDouble(SITE_LAT, lat);
    }

    public static double getSiteLng() {
        return getDouble(SITE_LNG);
    }

    public static void setSiteLng(double lng) {
        putDouble(SITE_LNG, lng);
    }

    /**
     * 本机定位
     */
    public static double getLat() {
        return getDouble(LAT);
    }

    public static void setLat(double lat) {
        putDouble(LAT, lat);
    }

    public static double getLon() {
        return getDouble(LON);
    }

    public static void setLon(double lon) {
        putDouble(LON, lon);
    }

    /**
     * 合法性检测的间隔（秒）
     */
    public static int getOut() {
        // Falls back to 30 seconds when no interval has been stored.
        return sp().getInt(OUT, 30);
    }

    public static void setOut(int second) {
        putInt(OUT, second);
    }

    public static boolean getReceiveMessage() {
        // All three alert switches default to on until a user turns them off.
        return sp().getBoolean(RECEIVE_MESSAGE, true);
    }

    public static void setReceiveMessage(boolean receive) {
        putBoolean(RECEIVE_MESSAGE, receive);
    }

    public static boolean getRingAlarm() {
        return sp().getBoolean(RING_ALARM, true);
    }

    public static void setRingAlarm(boolean ring) {
        putBoolean(RING_ALARM, ring);
    }

    public static boolean getShockAlarm() {
        return sp().getBoolean(SHOCK_ALARM, true);
    }

    public static void setShockAlarm(boolean shock) {
        putBoolean(SHOCK_ALARM, shock);
    }

    /**
     * 历史施工部位，最新的在前
     */
    public static ArrayList<String> getSaveConstructionSite() {
        // The newest-first order is kept only as the caller saved it; this class stores the list
        // as given and never reorders it.
        return getList(SAVE_CONSTRUCTION_SITE);
    }

    public static void setSaveConstructionSite(ArrayList<String> list) {
        putList(SAVE_CONSTRUCTION_SITE, list);
    }

    /**
     * 历史附加要求，最新的在前
     */
    public static ArrayList<String> getSaveAddRequirement() {
        return getList(SAVE_ADD_REQUIREMENT);
    }

    public static void setSaveAddRequirement(ArrayList<String> list) {
        putList(SAVE_ADD_REQUIREMENT, list);
    }
}
