/*
 * Keeps the app's settings in one SQLite table meant to hold a single row: the user's email and
 * password, the robot's QuickBlox login, password and room, and the Bluetooth mode as "on" or
 * "off". mOpenDatabase must run first, since every other method uses the handle it stores. A
 * caller then checks mExistsConfigurationInfo, inserts the default row if the table is empty, and
 * later writes Global's current values back with the save methods. Reads return a cursor already
 * moved to the row.
 */
package com.evdevan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * <br>
 * Local database with the configuration of the app: one row with the login,
 * the robot's QuickBlox data and the Bluetooth mode
 * 
 */
public class DatabaseAdapter extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "configuration.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "configuration";

	/**
	 * Set only by mOpenDatabase and null before it, so any query or write made earlier fails.
	 */
	private SQLiteDatabase db;

	public DatabaseAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, email TEXT, password TEXT, "
				+ "bluetooth TEXT, qb_login TEXT, qb_password TEXT, qb_room TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void mOpenDatabase() {
		db = getWritableDatabase();
	}

	public boolean mExistsConfigurationInfo() {
		return DatabaseUtils.queryNumEntries(db, TABLE) > 0;
	}

	// no login and Bluetooth off
	public void mCreateDefaultConfigurationInfo() {
		ContentValues values = new ContentValues();
		values.put("email", "");
		values.put("password", "");
		values.put("bluetooth", "off");
		values.put("qb_login", "");
		values.put("qb_password", "");
		values.put("qb_room", "");
		// Each call inserts another row, and the save methods change every row because they pass
		// no WHERE clause.
		db.insert(TABLE, null, values);
	}

	public Cursor mGetConfigurationInfo() {
		return mQuery("email", "password");
	}

	public Cursor mGetBluetoothConfig() {
		return mQuery("bluetooth");
	}

	public Cursor mGetQBInfo() {
		// The aliases let callers read the robot's columns under the names login, password and
		// room.
		return mQuery("qb_login AS login", "qb_password AS password", "qb_room AS room");
	}

	public void mSaveLoginInfo() {
		ContentValues values = new ContentValues();
		values.put("email", Global.EMAIL);
		values.put("password", Global.PASSWORD);
		values.put("qb_login", Global.QB_BOT_LOGIN);
		values.put("qb_password", Global.QB_BOT_PASSWORD);
		values.put("qb_room", Global.QB_ROOM);
		// With no WHERE clause every row is changed, so this does nothing until the default row
		// has been inserted.
		db.update(TABLE, values, null, null);
	}

	public void mSaveBluetoothConfig() {
		ContentValues values = new ContentValues();
		// Global.BLUETOOTH 1 is stored as "on"; 0 or any other value is stored as "off".
		values.put("bluetooth", Global.BLUETOOTH == 1 ? "on" : "off");
		db.update(TABLE, values, null, null);
	}

	// the callers read the row straight away
	private Cursor mQuery(String... columns) {
		Cursor c = db.query(TABLE, columns, null, null, null, null, null);
		// Callers rely on the row existing: on an empty table moveToFirst returns false and the
		// cursor stays before any row.
		c.moveToFirst();
		return c;
	}
}
