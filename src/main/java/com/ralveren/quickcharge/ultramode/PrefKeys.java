/*
 * Holds the preference key strings used by the ultramode classes, read and written through
 * PrefsStore's keyed boolean and long accessors.
 */
package com.ralveren.quickcharge.ultramode;

public class PrefKeys {

    public static String fastModeKey = "ULTRA_FAST_MODE";
    public static String darkFilterKey = "ULTRA_DARK_FILTER";
    public static String chargerStatusKey = "CHARGER_STATUS";
    public static String gpsCheckKey = "GPS_CHECK";
    public static String btCheckKey = "BT_CHECK";
    public static String syncCheckKey = "SYNC_CHECK";
    public static String sensorCheckKey = "SENSOR_CHECK";
    public static String notifyModeKey = "NOTIFY_MODE";
    public static String permissionKey = "PERMISSION_KEY";
    public static String lastPlugTimeKey = "LAST_PLUG_TIME";
}
