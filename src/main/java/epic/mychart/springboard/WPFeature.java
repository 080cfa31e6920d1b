package epic.mychart.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import epic.mychart.open.IWPFeature;

/** Abstract class that houses the requirements for a feature that appears in the springboard. */
public abstract class WPFeature implements IWPFeature
{

    ////////////////////////////////////////
    // PROPERTY DECLARATIONS
    ////////////////////////////////////////

    ////////
    // BACKING VARIABLES
    ////////

    /** The title to describe this feature */
    private String _title;
    /** Whether or not this feature triggers a badge update when launched or returned to */
    private final boolean _canTriggerBadgeUpdate;
    /** Number of alerts, if applicable, to display on the menu button for this row */
    private int _badgeNum;
    /** Any extras to set when starting the activity */
    private final Bundle _extras;

    ////////
    // END BACKING VARIABLES
    ////////

    ////////////////////////////////////////
    // INITIALIZATION
    ////////////////////////////////////////

    ////////
    // WPFeature Constructor
    ////////

    /** Constructs a WPFeature from a given set of parameters.
     *
     * @param title The title of this feature
     * @param canTriggerBadgeUpdate Whether or not this feature triggers a badge update when launched or returned to
     * @param badgeNum Number of alerts, if applicable, to display on the menu button for this row
     * @param extras Any extras to set when starting the activity
     */
    public WPFeature(String title, boolean canTriggerBadgeUpdate, int badgeNum, Bundle extras)
    {
        // The extras bundle is stored as given, and getExtras returns that same instance. Changes
        // a caller makes to it therefore carry into later launches.
        _title = title;
        _canTriggerBadgeUpdate = canTriggerBadgeUpdate;
        _badgeNum = badgeNum;
        _extras = extras;
    }

    ////////
    // end WPFeature Constructor
    ////////

    ////////////////////////////////////////
    // PROPERTY GETTERS / SETTERS / OVERRIDES
    ////////////////////////////////////////

    @Override
    public String getTitle()
    {
        return _title;
    }

    /**
     * Title and badge count are the only mutable fields. Parsing subclasses set them after
     * construction.
     */
    public void setTitle(String title)
    {
        this._title = title;
    }

    /**
     * May return null when no launch intent can be built, as WPCustomFeature does for an unknown
     * type.
     */
    @Override
    public abstract Intent getIntent(Context context);

    @Override
    public boolean canTriggerBadgeUpdate()
    {
        return _canTriggerBadgeUpdate;
    }

    @Override
    public int getBadgeNum()
    {
        return _badgeNum;
    }

    public void setBadgeNum(int badgeNum)
    {
        _badgeNum = badgeNum;
    }

    public Bundle getExtras()
    {
        return _extras;
    }

    /**
     * May return null; the caller decides what to show instead.
     */
    @Override
    public abstract Drawable getIcon(Context context);
}
