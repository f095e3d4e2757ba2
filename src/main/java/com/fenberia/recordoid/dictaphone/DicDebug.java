/*
 * Debug switches. The INFO, WORNING and DEBUG flags gate the log calls in the other classes, and
 * all start false, so those calls stay silent by default.
 */
package com.fenberia.recordoid.dictaphone;

public class DicDebug {
	public static final boolean DONT_REMOVE_RECORDINGS_FILE = false;
	public static final boolean DO_NOT_REMOVE_TEMP_FILES = false;
	public static final boolean LOG = false;
	public static final boolean MSG_SRV = false;
	
	private static int LVL_LOG_ALL = 100;
	private static int LVL_LOG_NOLOG = 0;
    public static int LOGLEVEL = LVL_LOG_ALL;

	public static boolean INFO = false;
	public static boolean WORNING = false;
	public static boolean ERROR = false;
	public static boolean DEBUG = false;
}
