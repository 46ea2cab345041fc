/*
 * Registration, removal and the two notifications: list reloaded and selection changed.
 */
package com.garriren.objects;

public interface SongSubject {
    void registerObserver(SongObserver observer);
    void removeObserver(SongObserver observer);
    void notifyDataObServer();
    void notifySongPlayObserver();
}
