/*
 * Callbacks that MediaController sends: state changes, option changes, one-second position ticks,
 * and a new song's start position with its duration.
 */
package com.garriren.objects;

public interface MediaObserver {
	 void onStateMediaChange(MediaController.MEDIA_STATE state);
	 void onNotificationOptionMode(MediaController.OptionMode optionMode);
	 void onNotifyTimerMedia(int currentPosition,int duration);
	 void onChangeMedia(int current,int max);
}
