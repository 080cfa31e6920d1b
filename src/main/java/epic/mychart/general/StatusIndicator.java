/*
 * Holds one renewal status as an integer code paired with a description string, both stored as
 * given by the constructor in public fields. The two annotation types only tag those fields and
 * parameters, and nothing here checks that a code matches its description.
 */
package epic.mychart.general;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A UI indicator displaying renewable status of Rx item.
 **/
public class StatusIndicator {


    /**
     * Source retention drops this marker from the compiled class, so it cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusDescriptionDef {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusDef {}

    // Status codes
    public static final int STATUS_AVAILABLE = 0;
    public static final int STATUS_NOT_AVAILABLE = 1;
    public static final int STATUS_INCOMPLETE = 2;

    // Description
    public static final String DESCR_AVAILABLE = "renewal available";
    public static final String DESCR_NOT_AVAILABLE = "renewal unavailable";
    public static final String DESCR_INCOMPLETE = "renewal requested ";

    /**
     * Public and writable after construction, and no check limits it to the three status codes
     * above.
     */
    public @StatusDef int mStatus;
    public @StatusDescriptionDef String mDescription;

    public StatusIndicator(@StatusDef int status, @StatusDescriptionDef String description) {
        mStatus = status;
        mDescription = description;
    }
}
