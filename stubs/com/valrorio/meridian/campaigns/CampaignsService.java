/*
 * Stands in for the indoor-maps SDK's CampaignsService (com.valrorio.meridian.campaigns): beacon
 * campaigns of an app. Resetting asks the maps server (replacement.MeridianService) to clear the
 * campaigns' cooldowns; monitoring records the app whose campaigns are watched (the SDK's own beacon
 * monitoring, which would send the trigger broadcasts, is not rebuilt).
 */
package com.valrorio.meridian.campaigns;

import android.content.Context;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CampaignsService {

    private static final Set<EditorKey> MONITORED = new CopyOnWriteArraySet<>();

    private CampaignsService() {
    }

    public static void startMonitoring(Context context, EditorKey appKey) {
        MONITORED.add(appKey);
    }

    public static void stopMonitoring(Context context, EditorKey appKey) {
        MONITORED.remove(appKey);
    }

    public static boolean isMonitoring(EditorKey appKey) {
        return MONITORED.contains(appKey);
    }

    public static void resetAllCampaigns(Context context, final EditorKey appKey, MeridianRequest.Listener<Void> listener,
                                         MeridianRequest.ErrorListener errorListener) {
        new MeridianRequest<Void>(listener, errorListener) {
            @Override
            protected String firstPath() {
                return "/api/locations/" + encode(appKey.getId()) + "/campaigns/reset";
            }

            @Override
            protected String body() {
                return "{}";
            }

            @Override
            protected Void parse(JSONObject page) {
                return null;
            }
        }.sendRequest();
    }
}
