/*
 * Process-wide static store through which the activities, the version check and the update code
 * share state. The installed version, the user fields and the directory paths are set by callers.
 * Scanversion fills the update fields when the server reports a newer version. UpdateClass and
 * Update read those update fields. The two boolean flags, updating and scanversioning, make the
 * other classes refuse a second download or check while one is running. There is no locking, so
 * each getter returns whatever was stored last.
 */
package com.example.SailingEducation;

public class StaticValue {
	/**
	 * Compared as a float by Scanversion; while it is still "" Float.valueOf throws, so a check
	 * answers -1 until setupversion is called.
	 */
	private static String appversion = "";
	private static String userid = "";
	private static String username = "";
	private static String yourgrade = "";
	private static String sex = "";
	/**
	 * The directory paths start as null, unlike the string fields above, which start as "".
	 */
	private static String appicondir;
	private static String sounddir;
	private static String photodir;
	private static String cachedir;
	/**
	 * True from the start of UpdateClass.updateprogram until the install is handed over or has
	 * failed; while it is true, Scanversion answers 3 and Update closes at once with "fail".
	 */
	private static boolean updating = false;
	private static boolean systembusy = false;
	private static String updatetxt = "";
	/**
	 * Appended to the app URL by UpdateClass; while it is empty, the Update activity closes
	 * without downloading.
	 */
	private static String updatefilepath = "";
	private static String autoupdatemessage = "";
	/**
	 * Compared with the version code of an APK already downloaded; UpdateClass treats "" as 0.
	 */
	private static String versioncode = "";
	/**
	 * Set on every "Y" answer, even when the server version is not newer.
	 */
	private static String newappversion = "";
	/**
	 * True while a version check request is in flight; see Scanversion.
	 */
	private static boolean scanversioning = false;

	public static void setcachedir(String Str) {
		StaticValue.cachedir = Str;
	}

	public static String getcachedir() {
		return StaticValue.cachedir;
	}

	public static void setphotodir(String Str) {
		StaticValue.photodir = Str;
	}

	public static String getphotodir() {
		return StaticValue.photodir;
	}

	public static void setsounddir(String Str) {
		StaticValue.sounddir = Str;
	}

	public static String getsounddir() {
		return StaticValue.sounddir;
	}

	public static void setappicondir(String Str) {
		StaticValue.appicondir = Str;
	}

	public static String getappicondir() {
		return StaticValue.appicondir;
	}

	public static void setupscanversioning(boolean scanversioning) {
		StaticValue.scanversioning = scanversioning;
	}

	public static boolean getscanversioning() {
		return StaticValue.scanversioning;
	}

	public static void setnewversion(String newversion) {
		StaticValue.newappversion = newversion;
	}

	public static String getnewversion() {
		return StaticValue.newappversion;
	}
	
	public static void setversioncode(String Str){
		StaticValue.versioncode = Str;
	}
	
	public static String getversioncode()
	{
		return StaticValue.versioncode;
	}

	public static void setupautoupdatemessage(String autoupdatemessage) {
		StaticValue.autoupdatemessage = autoupdatemessage;
	}

	public static String getautoupdatemessage() {
		return StaticValue.autoupdatemessage;
	}

	public static void setupdatefilepath(String updatefilepath) {
		StaticValue.updatefilepath = updatefilepath;
	}

	public static String getupdatefilepath() {
		return StaticValue.updatefilepath;
	}

	public static void setupdatetxt(String txt) {
		StaticValue.updatetxt = txt;
	}

	public static String getupdatetxt() {
		return StaticValue.updatetxt;
	}

	public static void setsystembusy(boolean systembusy) {
		StaticValue.systembusy = systembusy;
	}

	public static boolean getsystembusy() {
		return StaticValue.systembusy;
	}

	public static void setupdating(boolean updating) {
		StaticValue.updating = updating;
	}

	public static boolean getupdating() {
		return StaticValue.updating;
	}

	public static void setupversion(String version) {
		StaticValue.appversion = version;
	}

	public static String getversion() {
		return StaticValue.appversion;
	}

	public static void setupuserid(String id) {
		StaticValue.userid = id;
	}

	public static String getuserid() {
		return StaticValue.userid;
	}

	public static void setupusername(String name) {
		StaticValue.username = name;
	}

	public static String getusername() {
		return StaticValue.username;
	}

	public static void setupgrade(String grade) {
		StaticValue.yourgrade = grade;
	}

	public static String getgrade() {
		return StaticValue.yourgrade;
	}

	public static void setupsex(String sex) {
		StaticValue.sex = sex;
	}

	public static String getsex() {
		return StaticValue.sex;
	}

}
