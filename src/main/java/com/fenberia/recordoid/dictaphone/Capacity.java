/*
 * Options for a recording size limit, selected by one index shared across parallel tables. For
 * either format, the index picks a label, a value in the MUL table and a duration label; read
 * against the labels, a value times its base is the limit in bytes, e.g. 200 × 1000 = 200000 for
 * "200KB". A value of −1 pairs with "No limit".
 */
package com.fenberia.recordoid.dictaphone;

public class Capacity {

    public static final int CAPACITY_IDX_MIN = 0;
    public static int CAPACITY_IDX_DEFAULT = 1;
    public static int CAPACITY_IDX_MAX_LITE = 2;
    public static int CAPACITY_IDX_MAX_FULL = 5;
    /**
     * Not final, so the highest selectable index can be switched from the lite bound of 2 to the
     * full bound of 5.
     */
    public static int CAPACITY_IDX_MAX = CAPACITY_IDX_MAX_LITE;
    
    // multiplier for 3gp option
    public static final int CAPACITY_MULB_3GP = 1000;
    public static final String[] CAPACITY_TXT_3GP = { "100KB", "200KB", "300KB", "500KB", "1MB", "No limit" };
    public static final int[] CAPACITY_MUL_3GP = { 100, 200, 300, 500, 1000, -1 }; 
    
    // multiplier for wav option
    public static final int CAPACITY_MULB_WAV = 1000 * 1000;
    public static final String[] CAPACITY_TXT_WAV = { "2MB", "4MB", "6MB", "10MB", "20MB", "No limit" };
    public static final int[] CAPACITY_MUL_WAV = { 2, 4, 6, 10, 20, -1 }; 
    
    // intervals text
    public static final String[] CAPACITY_TIME_TXT = { "(1 min)", "(2 min)", "(3 min)", "(5 min)", "(10 min)", "(no limit)" };
}
