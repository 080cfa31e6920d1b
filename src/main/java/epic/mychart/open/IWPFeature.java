package epic.mychart.open;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Supplies the title, badge, icon and launch intent for one springboard button.
 */
public interface IWPFeature {
    /**
     * -1 can never be a real count, so callers must test for this value before treating
     * getBadgeNum as a number.
     */
    int BADGE_IS_BANG = -1; // Badge value meaning "something new" without an actual count.

    /**
     * @return The short name of the link.
     */
    String getTitle();
    
    /**
     * @return The number of new items, or {@link #BADGE_IS_BANG} if only "something new" is known.
     */
    int getBadgeNum();

    /**
     * @return True if the button can trigger a badge update.
     */
    boolean canTriggerBadgeUpdate();

    /**
     * @return The icon for the feature.
     */
    Drawable getIcon(Context context);

    /**
     * @return The intent that allows the user to access the feature.
     */
    Intent getIntent(Context context);
}
