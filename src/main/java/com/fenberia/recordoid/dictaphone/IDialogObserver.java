/*
 * Callback through which a dialog reports a click on either of its two buttons.
 */
package com.fenberia.recordoid.dictaphone;

public interface IDialogObserver {
	boolean onClickB1(int dialogId, String txt, Object data, long selection, int pos);
	
	boolean onClickB2(int dialogId, String txt, Object data, long selection, int pos);
}
