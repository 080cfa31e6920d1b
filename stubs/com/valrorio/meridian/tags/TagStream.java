/*
 * Stands in for the indoor-maps SDK's TagStream (com.valrorio.meridian.tags): follows the asset
 * tags of some maps (or single tags) by asking the maps server again every few seconds; the
 * listener hears the tags seen and the tags gone since the last answer.
 */
package com.valrorio.meridian.tags;

import android.os.Handler;
import android.os.Looper;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagStream {

    public interface Listener {
        void onTagsUpdated(List<TagBeacon> tags);

        void onTagsRemoved(List<TagBeacon> tags);
    }

    static final long INTERVAL_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EditorKey> mapKeys;
    private final List<EditorKey[]> tagMacs;
    private final Listener listener;
    private final Set<TagBeacon> current = new LinkedHashSet<>();
    private boolean running;
    private final Runnable poll = this::poll;

    private TagStream(Builder builder) {
        this.mapKeys = builder.mapKeys;
        this.tagMacs = builder.tagMacs;
        this.listener = builder.listener;
    }

    public void startUpdatingTags() {
        if (!running) {
            running = true;
            handler.post(poll);
        }
    }

    public void stopUpdatingTags() {
        running = false;
        handler.removeCallbacks(poll);
    }

    public void dispose() {
        stopUpdatingTags();
        current.clear();
    }

    private void poll() {
        if (!running) {
            return;
        }
        final List<TagBeacon> seen = new ArrayList<>();
        final int[] pending = {mapKeys.size() + tagMacs.size()};
        if (pending[0] == 0) {
            return;
        }
        MeridianRequest.PageListener<List<TagBeacon>> pageListener = new MeridianRequest.PageListener<List<TagBeacon>>() {
            @Override
            public void onResponse(List<TagBeacon> tags) {
                seen.addAll(tags);
            }

            @Override
            public void onComplete() {
                if (--pending[0] == 0) {
                    deliver(seen);
                }
            }
        };
        MeridianRequest.ErrorListener errorListener = error -> {
            if (--pending[0] == 0) {
                deliver(seen);
            }
        };
        for (EditorKey mapKey : mapKeys) {
            new TagsRequest.Builder().setMapKey(mapKey).setListener(pageListener).setErrorListener(errorListener).build().sendRequest();
        }
        for (EditorKey[] mac : tagMacs) {
            new TagsRequest.Builder().setAppKey(mac[0]).setTagMac(mac[1].getId()).setListener(pageListener)
                    .setErrorListener(errorListener).build().sendRequest();
        }
    }

    private void deliver(List<TagBeacon> seen) {
        if (!running || listener == null) {
            return;
        }
        List<TagBeacon> removed = new ArrayList<>();
        for (TagBeacon tag : current) {
            if (!seen.contains(tag)) {
                removed.add(tag);
            }
        }
        current.clear();
        current.addAll(seen);
        if (!removed.isEmpty()) {
            listener.onTagsRemoved(removed);
        }
        listener.onTagsUpdated(seen);
        handler.postDelayed(poll, INTERVAL_MILLIS);
    }

    public static class Builder {
        private final List<EditorKey> mapKeys = new ArrayList<>();
        private final List<EditorKey[]> tagMacs = new ArrayList<>();
        private Listener listener;

        public Builder addMapKey(EditorKey mapKey) {
            if (mapKey != null) {
                mapKeys.add(mapKey);
            }
            return this;
        }

        public Builder addTagMac(EditorKey appKey, String mac) {
            tagMacs.add(new EditorKey[]{appKey, new EditorKey(mac)});
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public TagStream build() {
            return new TagStream(this);
        }
    }
}
