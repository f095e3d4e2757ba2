package com.fenberia.recordoid.dictaphone;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Thin wrapper over android.telephony.SmsManager. Each call fetches the platform default manager,
 * and the wrapper holds no state.
 */
public class DicSmsManager {
	private static final String TAG = "DicSmsManager";
	/**
	 * The constructor is private, so instances come only from getDefault.
	 */
	private DicSmsManager() {
	   	if (DicDebug.DEBUG) Log.w(TAG, "DicSMSManager");
	}

	// The real SmsManager is created by such a static function 
	static public DicSmsManager getDefault(Context context) {
	    if (DicDebug.DEBUG) Log.w(TAG, "getDefault");
		
		// Every call returns a new instance.
		DicSmsManager dicSms = new DicSmsManager();
		return dicSms;
	}
	
	
	/**
	 * Divide a message text into several fragments, none bigger than
	 * the maximum SMS message size.
	 *
	 * @param msg the original message.  Must not be null.
	 * @return an <code>ArrayList</code> of strings that, in order,
	 *   comprise the original message
	 */
	ArrayList<String> divideMessage(String msg) {
	    if (DicDebug.DEBUG) Log.w(TAG, "divideMessage");
		
		SmsManager smsmgr = SmsManager.getDefault();
		return smsmgr.divideMessage(msg);
	}
	
	
	
	/**
     * Send a text based SMS.
     *
     * @param destinationAddress the address to send the message to
     * @param scAddress is the service center address or null to use
     *   the current default SMSC
     * @param text the body of the message to send
     * @param sentIntent if not NULL this <code>PendingIntent</code> is
     *   broadcast when the message is sucessfully sent, or failed
     * @param deliveryIntent if not NULL this <code>PendingIntent</code> is
     *   broadcast when the message is delivered to the recipient.  The
     *   raw pdu of the status report is in the extended data ("pdu").
     */
	public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		// This sends a single part. Text longer than one SMS needs divideMessage and a multipart
		// send.
		SmsManager smsmgr = SmsManager.getDefault();
		smsmgr.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		
	}
	
	
}
