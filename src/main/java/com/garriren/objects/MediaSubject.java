/*
 * Subscription and broadcast side of MediaController's observer scheme. There, each notify method
 * calls its MediaObserver callback on every registered observer.
 */
package com.garriren.objects;

public interface MediaSubject {
	void registerObserver(MediaObserver obs);
	void removeObserver(MediaObserver obs);
	void notifyStateObServer();
	void notifyTimerMediaObServer();
	void notifyMediaMode();
	void notifyChangMedia(int position);
}
