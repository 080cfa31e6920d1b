/*
 * An immutable triple of type, name and value strings, set once in the constructor and read
 * through getters. Each instance carries one context entry of a request.
 */
package epic.mychart.telemedicine.mibevo;

/**
 * One entry of the context dictionary sent with a GetExtensibleLink request: its type, name and
 * value (e.g. type "1", name "CSN", value the appointment's CSN).
 */
public class FdiContextItem {
    private final String mType;
    private final String mName;
    private final String mValue;

    public FdiContextItem(String type, String name, String value) {
        mType = type;
        mName = name;
        mValue = value;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
