/*
 * Describes a feature that launches the activity class of its WPBaseFeatureType. The badge count
 * is either given directly or computed by the type from a badge map, and the shorter constructors
 * supply an empty Bundle of extras; every constructor passes through to WPFeature. No icon
 * drawable is supplied.
 */
package epic.mychart.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;

import epic.mychart.open.WPBaseFeatureType;

import java.util.Map;

/**
 * An implementation of WPFeature where the feature provides a specific {@link WPBaseFeatureType}
 */
public class WPBaseFeature extends WPFeature
{
    /**
     * The base feature type.
     */
    private final WPBaseFeatureType type;

    public WPBaseFeature(@NonNull final String id, @NonNull final WPBaseFeatureType type, final boolean enabled, @NonNull final Map<String, Integer> badgeMap)
    {
        this(id, type, enabled, badgeMap, new Bundle());
    }

    public WPBaseFeature(@NonNull final String id, @NonNull final WPBaseFeatureType type, final boolean enabled, int badgeCount)
    {
        this(id, type, enabled, badgeCount, new Bundle());
    }

    public WPBaseFeature(@NonNull final String id, @NonNull final WPBaseFeatureType type, final boolean enabled, @NonNull final Map<String, Integer> badgeMap, @NonNull Bundle extras)
    {
        // The badge count is resolved once, at construction, by the type from the map.
        super(id, enabled, type.getBadgeNum(badgeMap), extras);
        this.type = type;
    }

    public WPBaseFeature(@NonNull final String id, @NonNull final WPBaseFeatureType type, final boolean enabled, int badgeCount, @NonNull Bundle extras)
    {
        super(id, enabled, badgeCount, extras);
        this.type = type;
    }

    @Override
    public Drawable getIcon(@NonNull final Context context)
    {
        return null;
    }

    @Override
    public Intent getIntent(@NonNull final Context context)
    {
        Intent i = new Intent(context, type.getActivityClass());
        i.putExtra("extras_springboard", getExtras());
        // The extras travel as a single Bundle under "extras_springboard", and the type adjusts
        // the intent only after they are attached.
        type.modifyIntent(i);
        return i;
    }
}
