/*
 * Stands in for the indoor-maps SDK's TagBeacon (com.valrorio.meridian.tags): an asset tag (a
 * tracked device) with its labels and last known position.
 */
package com.valrorio.meridian.tags;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.LocationProvider;
import com.valrorio.meridian.location.MeridianLocation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TagBeacon implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mac;
    private String name;
    private String mapId;
    private String imageURL;
    private String externalId;
    private boolean controlTag;
    /** Seconds since the epoch when the tag was last heard; -9999 when never. */
    private double lastHeard = -9999.0;
    private MeridianLocation location;
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<String> labelIDs = new ArrayList<>();

    private TagBeacon() {
    }

    public TagBeacon(TagBeacon other) {
        this.mac = other.mac;
        this.name = other.name;
        this.mapId = other.mapId;
        this.imageURL = other.imageURL;
        this.externalId = other.externalId;
        this.controlTag = other.controlTag;
        this.lastHeard = other.lastHeard;
        this.location = other.location;
        this.labels = new ArrayList<>(other.labels);
        this.labelIDs = new ArrayList<>(other.labelIDs);
    }

    public static TagBeacon fromJSON(JSONObject json, EditorKey appKey) {
        TagBeacon tag = new TagBeacon();
        tag.mac = json.optString("mac");
        tag.name = json.optString("name", tag.mac);
        tag.mapId = json.optString("map", null);
        tag.imageURL = json.optString("image_url", "");
        tag.externalId = json.optString("external_id", null);
        tag.controlTag = json.optBoolean("is_control_tag", false);
        tag.lastHeard = json.optDouble("last_heard", -9999.0);
        if (tag.mapId != null && json.has("x") && json.has("y")) {
            long ageMillis = tag.lastHeard < 0 ? 0 : Math.max(0, (long) (System.currentTimeMillis() - tag.lastHeard * 1000));
            tag.location = new MeridianLocation(EditorKey.forMap(tag.mapId, appKey),
                    new PointF((float) json.optDouble("x"), (float) json.optDouble("y")), 0,
                    new LocationProvider(LocationProvider.ProviderType.BEACON_PROVIDER), 1.0,
                    android.os.SystemClock.elapsedRealtime() - ageMillis);
        }
        JSONArray labels = json.optJSONArray("labels");
        for (int i = 0; labels != null && i < labels.length(); i++) {
            JSONObject label = labels.optJSONObject(i);
            tag.labelIDs.add(label.optString("id"));
            tag.labels.add(label.optString("name"));
        }
        return tag;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getMapId() {
        return mapId;
    }

    public String getImageURL() {
        return imageURL;
    }

    /** The tag's id in the owner's asset system, or null. */
    public String getExternalId() {
        return externalId;
    }

    public boolean isControlTag() {
        return controlTag;
    }

    public double getLastHeard() {
        return lastHeard;
    }

    public MeridianLocation getLocation() {
        return location;
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<String> getLabelIDs() {
        return labelIDs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagBeacon && Objects.equals(mac, ((TagBeacon) o).mac);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mac);
    }
}
