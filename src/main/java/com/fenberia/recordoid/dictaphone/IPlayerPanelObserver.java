/*
 * Lets a player panel register its controls and values and fetch a listener.
 */
package com.fenberia.recordoid.dictaphone;

public interface IPlayerPanelObserver {

	public final static int DEFAULT_VALUE = 1;

	void RegisterControl(int controlId, Object control);

	Object GetListener();

	void RegisterValue(int valId, int value);
}
