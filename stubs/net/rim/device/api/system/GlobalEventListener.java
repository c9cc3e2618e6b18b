// Stand-in for the BlackBerry device's own interface (not served by any registry): GameMain
// implements it, and nothing outside a BlackBerry handset ever sends it an event.
package net.rim.device.api.system;

public interface GlobalEventListener {
	void eventOccurred(long guid, int data0, int data1, Object object0, Object object1);
}
