/*
 * Reconciliation actions with codes 0, 46 and 47, used in JSON through SerializedName and as plain
 * ints.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum PatientReconAction
{
    @SerializedName("0")
    None(0),

    @SerializedName("46")
    Add(46),

    @SerializedName("47")
    Remove(47);

    private int _value;

    PatientReconAction(int value)
    {
        _value = value;
    }

    /**
     * Only those three codes match; anything else, such as 1, returns null.
     */
    public static PatientReconAction fromValue(int value)
    {
        for (PatientReconAction action : PatientReconAction.values())
        {
            if (action.getValue() == value)
            {
                return action;
            }
        }

        return null;
    }

    /**
     * ReconciledVaccine keeps its action as an int, and this is the int form of an action.
     */
    public int getValue()
    {
        return _value;
    }
}
