/*
 * Process-wide static state shared across classes: user identity and credentials, last location, a
 * GPS capture switch holding "on" or "off", battery and Bluetooth values, and the bot's chat login
 * and room.
 */
package com.evdevan;

/**
 * 
 * <br>
 * Global class for global variables or functions
 * 
 */
public class Global {

	public static String USER_ID = "";
	public static String EMAIL = "";
	public static String PASSWORD = "";
	public static double LATITUDE = 0;
	public static double LONGITUDE = 0;
	public static String GPS_CAPTURE_LOCATION = "off";
	public static float BATTERY_LEVEL = 0;
	public static int BLUETOOTH = 0;
	public static int BT_STATE = 0;

    public static String QB_BOT_LOGIN = "";
    public static String QB_BOT_PASSWORD = "";
    public static String QB_ROOM = "";

}
