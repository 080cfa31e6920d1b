/*
 * Stands in for the indoor-maps SDK's LocationSharing (com.valrorio.meridian.locationsharing): the
 * vendor's location-sharing service is not rebuilt and the app never signs a user in to it, so the
 * service is never initialized: asking whether it runs throws, and fetching friends fails.
 */
package com.valrorio.meridian.locationsharing;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationSharing {

    public interface Listener {
        void onFriendsUpdated(List<Friend> friends);

        void onPostingLocationUpdatesStarted();

        void onPostingLocationUpdatesStopped();
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(LocationSharingException e);
    }

    private static final LocationSharing SHARED = new LocationSharing();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Friend currentUser;
    private boolean posting;

    private LocationSharing() {
    }

    public static LocationSharing shared() {
        return SHARED;
    }

    public Friend getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(Friend user) {
        this.currentUser = user;
    }

    public boolean isUploadingPaused() {
        return !posting;
    }

    public boolean isUploadingServiceRunning() {
        if (currentUser == null) {
            throw new IllegalStateException("Location sharing is not initialized");
        }
        return posting;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void getFriends(Callback<List<Friend>> callback) {
        callback.onError(new LocationSharingException("Location sharing is not initialized"));
    }

    public void stopPostingLocationUpdates(Context context) {
        if (posting) {
            posting = false;
            for (Listener listener : listeners) {
                listener.onPostingLocationUpdatesStopped();
            }
        }
    }
}
