/*
 * Defines two distinct integer command codes as named constants.
 */
package com.fenberia.recordoid.dictaphone;

public class DicSpecialCMD {
	
	public static final int CMD_NULL = 9000;
	public static final int CMD_MOVE_TO_SQL = 9001;
}
