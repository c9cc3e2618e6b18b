// Stand-in for the BlackBerry device's application object (not served by any registry): one
// instance that accepts and drops global event listeners, since no device events exist here.
package net.rim.device.api.ui;

import net.rim.device.api.system.GlobalEventListener;

public class UiApplication {
	private static final UiApplication instance = new UiApplication();

	public static UiApplication getUiApplication() {
		return instance;
	}

	public void addGlobalEventListener(GlobalEventListener listener) {
	}

	public void removeGlobalEventListener(GlobalEventListener listener) {
	}
}
