package epic.mychart.mychartapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model class for the Get External Payment Result API.
 */
@SuppressWarnings("HardCodedStringLiteral") //Most of the API is hard-coded strings
public class GetExtPmtResultModel implements Serializable
{
    /**
     * A missing SessionState stays 0, which matches UNKNOWN's value.
     */
    @SerializedName("SessionState")
    private int sessionState;

    @SerializedName("Success")
    private boolean success;

    /** The session state. */
    public int getSessionState()
    {
        return sessionState;
    }

    /** Whether request succeeded or did not */
    public boolean isSuccess()
    {
        return success;
    }


    /** App-centric enum relating to session status. */
    public enum MyChartExtPmtResultSessionState
    {
        /** Unknown session state. */
        UNKNOWN(0),

        /** The session has been started. */
        STARTED(1),

        /** The session is in progress. */
        IN_PROGRESS(3),

        /** The payment information has been added. */
        ADDED(6);


        /** The absolute value of a particular instance. */
        private final int value;

        /** @param value - Instance value */
        MyChartExtPmtResultSessionState(final int value)
        {
            this.value = value;
        }


        //----------------------------------------Accessors------------------------------------------

        public int getValue()
        {
            // Compare getSessionState() with getValue(), not ordinal(). The values 0, 1, 3, 6 are
            // not contiguous; e.g. ADDED has ordinal 3 but value 6.
            return this.value;
        }
    }
}
