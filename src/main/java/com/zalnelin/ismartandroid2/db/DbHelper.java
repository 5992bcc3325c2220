/*
 * Creates the database the first time the file is opened. It builds every table in TABLES, then
 * seeds the scene action catalogue, the multi-gang switch actions, the preset colours and two
 * schema modes. SQLiteOpenHelper calls onCreate only when the file does not exist yet. With
 * DB_VERSION at 1 and an empty onUpgrade, changes to these arrays reach only new installs, and
 * existing databases stay as they are.
 */
package com.zalnelin.ismartandroid2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库建表与初始数据
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ismart.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and that
	 * method does nothing here.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Each entry is the text placed after CREATE TABLE IF NOT EXISTS, so it must begin with the
	 * table name. The schema table's ModeID is not autoincrement and is given explicitly when it
	 * is seeded.
	 */
	private static final String[] TABLES = {
		"devices (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, devicetype TEXT, rctype TEXT, deviceversion INTEGER NOT NULL DEFAULT 0, rcdeviceaddr TEXT, systemid TEXT, visible INTEGER DEFAULT 0, room TEXT, orders INTEGER DEFAULT 0)",
		"rooms (id INTEGER PRIMARY KEY AUTOINCREMENT, room TEXT, boxID TEXT, imgIndex INTEGER DEFAULT 0, orders INTEGER NOT NULL DEFAULT 0)",
		"deviceKeys (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, controlcmd TEXT, deviceName TEXT, irmoteBoxType TEXT)",
		"deviceKeysHxw (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId INTEGER, codeGroup INTEGER, data TEXT)",
		"boxes (id INTEGER PRIMARY KEY AUTOINCREMENT, boxId TEXT, name TEXT, orders INTEGER DEFAULT 0, longitude TEXT, latitude TEXT, altitude TEXT, addressCN TEXT, addressEN TEXT)",
		"camera (id INTEGER PRIMARY KEY AUTOINCREMENT, cameraID TEXT, loginName TEXT, loginPwd TEXT, reserve TEXT, vendor INTEGER DEFAULT 0)",
		"custom (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, rcdeviceaddr TEXT, tag INTEGER, x INTEGER, y INTEGER, type INTEGER)",
		"environment (id INTEGER PRIMARY KEY AUTOINCREMENT, pmVisible INTEGER, gasVisible INTEGER, humidityVisible INTEGER, illuminationVisible INTEGER, temperatureVisible INTEGER, room TEXT, orders INTEGER DEFAULT 0)",
		"IRCodesBrandCache (CodeID INTEGER PRIMARY KEY AUTOINCREMENT, DeviceType TEXT, DisplayName TEXT, language TEXT, iremoteType TEXT)",
		"IRCodesCache (CodeID INTEGER PRIMARY KEY AUTOINCREMENT, ModelID INTEGER, DisplayName TEXT, KeyName INTEGER, CodeData TEXT, Enable INTEGER, CodeLen INTEGER, DeviceType TEXT, brandId INTEGER, iremoteType TEXT)",
		"lightgroup (id INTEGER PRIMARY KEY AUTOINCREMENT, mainAddr TEXT, memberAddr TEXT)",
		"scenes (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, img TEXT, orders INTEGER DEFAULT 0)",
		"sceneAction (id INTEGER PRIMARY KEY AUTOINCREMENT, devMac TEXT, actionId INTEGER, data TEXT, scene TEXT, orders INTEGER DEFAULT 0)",
		"action (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, cmd INTEGER, deviceType INTEGER, orders INTEGER)",
		"schema (ModeID INTEGER PRIMARY KEY, ModeName TEXT, SenceName TEXT, gwMac TEXT, distance INTEGER DEFAULT 80, TrunOn INTEGER DEFAULT 0)",
		"times (id INTEGER PRIMARY KEY AUTOINCREMENT, devMac TEXT, timeOpen TEXT, timeClose TEXT, orders INTEGER DEFAULT 0)",
		"alarmHistory (id INTEGER PRIMARY KEY AUTOINCREMENT, devMac TEXT, devName TEXT, devType TEXT, room TEXT, time TEXT, userName TEXT, read TEXT DEFAULT '0')",
		"rl_device_gateway (id INTEGER PRIMARY KEY AUTOINCREMENT, gatewayAddr TEXT, deviceAddr TEXT)",
		"colors (id INTEGER PRIMARY KEY AUTOINCREMENT, red INTEGER, green INTEGER, blue INTEGER, white INTEGER, perc TEXT, orders INTEGER DEFAULT 0)"
	};

	/**
	 * 情景动作目录 {orders, name, cmd, deviceType}。orders 即 sceneAction.actionId；
	 * 红外设备的 cmd 是按键编号，其余设备的 cmd 是协议功能字。
	 */
	private static final Object[][] ACTIONS = {
		{1, "open", 1, 16}, {2, "close", 2, 16}, {3, "custom_color", 3, 16},
		{4, "open", 100, 61728}, {5, "close", 100, 61728}, {6, "mute", 101, 61728},
		{7, "open", 100, 62240}, {8, "close", 100, 62240}, {9, "mute", 101, 62240},
		{10, "open", 100, 62496}, {11, "close", 100, 62496},
		{12, "open", 100, 64032}, {13, "close", 100, 64032},
		{14, "open", 100, 62752}, {15, "close", 100, 62752},
		{16, "open", 100, 63776}, {17, "close", 101, 63776},
		{18, "open", 100, 63520}, {19, "close", 102, 63520}, {20, "stop", 101, 63520},
		{21, "open", 1, 65}, {22, "close", 2, 65},
		{23, "open", 1, 64}, {24, "close", 2, 64},
		{28, "temperature", 22, 61984}, {29, "close", 100, 61984},
		{30, "open", 1, 61986}, {31, "close", 2, 61986},
		{32, "open", 1, 61985}, {33, "close", 2, 61985},
		{34, "open", 1, 66}, {35, "close", 2, 66},
		{59, "open", 1, 63282}, {60, "close", 2, 63282}
	};

	/** 多路开关类型，依次为1、2、3、4路 */
	private static final int[] SWITCH_TYPES = {29, 30, 31, 28};

	/** 调色灯预设颜色 {red, green, blue, white} */
	private static final int[][] COLORS = {
		{255, 0, 0, 0}, {255, 128, 0, 0}, {255, 255, 0, 0}, {0, 255, 0, 0},
		{0, 255, 255, 0}, {0, 0, 255, 0}, {128, 0, 255, 0}, {0, 0, 0, 255}
	};

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
		}
		String insertAction = "insert into action (orders, name, cmd, deviceType) values (?,?,?,?)";
		for (Object[] action : ACTIONS) {
			// The four values bind in the order orders, name, cmd, deviceType. These rows use
			// orders 1 to 35, leaving out 25 to 27, and also 59 and 60.
			db.execSQL(insertAction, action);
		}
		// 多路开关每一路两个动作（开、关），按路的顺序排列，开的功能字为 路号*2+1
		int orders = 36;
		// Types 29, 30, 31 and 28 get 1, 2, 3 and 4 gangs, which makes 20 actions numbered 36 to
		// 55. This fits between the fixed entries, which stop at 35 and resume at 59. For example,
		// type 30 gets 38 open 1, 39 close 2, 40 open 3 and 41 close 4.
		for (int gangs = 1; gangs <= SWITCH_TYPES.length; gangs++) {
			for (int n = 0; n < gangs; n++) {
				db.execSQL(insertAction, new Object[] {orders++, "open", n * 2 + 1, SWITCH_TYPES[gangs - 1]});
				// Close is the word after open, n*2+2, so gang 2 (n=1) opens with 3 and closes
				// with 4.
				db.execSQL(insertAction, new Object[] {orders++, "close", n * 2 + 2, SWITCH_TYPES[gangs - 1]});
			}
		}
		for (int i = 0; i < COLORS.length; i++) {
			// Every colour starts with perc 1.0, and its orders value is its index in COLORS, from
			// 0 to 7.
			db.execSQL("insert into colors (red, green, blue, white, perc, orders) values (?,?,?,?,?,?)",
					new Object[] {COLORS[i][0], COLORS[i][1], COLORS[i][2], COLORS[i][3], "1.0", i});
		}
		String insertSchema = "insert into schema (ModeID, ModeName, SenceName, gwMac, distance, TrunOn) values (?,?,?,?,?,?)";
		// Seeds two modes with ids 1 and 2, named back and leave. Both have an empty scene and
		// gateway, distance 80 and TrunOn 0.
		db.execSQL(insertSchema, new Object[] {1, "back", "", "", 80, 0});
		db.execSQL(insertSchema, new Object[] {2, "leave", "", "", 80, 0});
	}

	/**
	 * Nothing runs here, so a higher DB_VERSION leaves the existing tables and rows untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
