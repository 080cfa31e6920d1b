package epic.mychart.customobjects;

import android.os.Parcelable;

/**
 * A WPObject that can also be passed in a Parcel. Implementations supply a Parcel constructor, a
 * static CREATOR, writeToParcel and describeContents.
 */
public interface WPParcelable extends WPObject, Parcelable
{
}
