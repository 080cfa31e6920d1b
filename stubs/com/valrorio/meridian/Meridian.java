/*
 * Stands in for the missing indoor-maps SDK (com.valrorio.meridian): its entry class Meridian.
 * Plain stand-in holding only the members the app's code calls; it keeps the configured app
 * token (sent to the maps server as the editor token) and settings and does no rendering,
 * positioning or server work itself.
 */
package com.valrorio.meridian;

import android.content.Context;
import android.text.TextUtils;

public class Meridian {

    private static Meridian shared;

    private final Context context;
    private final String appToken;

    private boolean showCompass;
    private double orientationWarningThreshold;
    private long orientationWarningDelay;
    private int rerouteDelay;
    private double rerouteDistance;
    private int bluedotComputationInterval;
    private double routeSnapDistance;
    private double systemLocationAccuracyThreshold;

    private Meridian(Context context, String appToken) {
        this.context = context;
        this.appToken = appToken;
    }

    /**
     * Sets up the shared instance; a later call replaces it.
     *
     * @throws MeridianConfigurationException without a context or an app token
     */
    public static synchronized void configure(Context context, String appToken) throws MeridianConfigurationException {
        if (context == null) {
            throw new MeridianConfigurationException("A context is required");
        }
        if (TextUtils.isEmpty(appToken)) {
            throw new MeridianConfigurationException("An app token is required");
        }
        shared = new Meridian(context.getApplicationContext(), appToken);
    }

    /**
     * @return the configured instance, or null before {@link #configure(Context, String)}
     */
    public static synchronized Meridian getShared() {
        return shared;
    }

    /** Version of the SDK this stand-in replaces the calls of. */
    public static final String SDK_VERSION = "stand-in 1.0";

    public String getEditorToken() {
        return appToken;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /** Unpublished (draft) maps are never shown by the app's build. */
    public boolean showUnpublishedMaps() {
        return false;
    }

    /** Asset tags are not part of the app's SDK licence. */
    public boolean showTags() {
        return false;
    }

    public boolean isMapPickerHighestFloorOnTop() {
        return true;
    }

    public double getOrientationWarningThreshold() {
        return orientationWarningThreshold;
    }

    public long getOrientationWarningDelay() {
        return orientationWarningDelay;
    }

    public double getRerouteDistance() {
        return rerouteDistance;
    }

    public void setShowCompass(boolean showCompass) {
        this.showCompass = showCompass;
    }

    public void setOrientationWarningThreshold(double degrees) {
        this.orientationWarningThreshold = degrees;
    }

    public void setOrientationWarningDelay(long millis) {
        this.orientationWarningDelay = millis;
    }

    public void setRerouteDelay(int seconds) {
        this.rerouteDelay = seconds;
    }

    public void setRerouteDistance(double meters) {
        this.rerouteDistance = meters;
    }

    public void setBluedotComputationInterval(int seconds) {
        this.bluedotComputationInterval = seconds;
    }

    public void setRouteSnapDistance(double meters) {
        this.routeSnapDistance = meters;
    }

    public void setSystemLocationAccuracyThreshold(double meters) {
        this.systemLocationAccuracyThreshold = meters;
    }

    public static class MeridianConfigurationException extends Exception {
        public MeridianConfigurationException(String message) {
            super(message);
        }
    }
}
