package epic.mychart.customobjects;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Convenience class for managing a parcelable list of WP Objects and their associated
 * extra elements.
 */
public class WPParcelableList <T extends WPParcelable> extends WPList<T>
{
  // Keys for Bundle method.

  private static final String PARCEL_EXTRAELEMENTS = "Parcel extraElements";
  private static final String PARCEL_OBJECTLIST = "Parcel objectList";

  // Constructors

  /** Creates an empty list; the size argument is not used. */
  public WPParcelableList(int size)
  {
    super(0);
  }

  /** Inherits constructor from parent class. */
  public WPParcelableList()
  {
    super();
  }

  /** Constructs a WPParcelableList based on values from the input bundle. */
  public WPParcelableList(Bundle bundle)
  {
    // These keys must match the ones written by toBundle().
    ArrayList<T> list = bundle.getParcelableArrayList(PARCEL_OBJECTLIST);

    // When the key is absent, the empty list from super() is kept.
    if (list != null)
    {
      setObjectList(list);
    }

    // Unchecked cast: a value of another type under this key throws ClassCastException.
    HashMap<String, String> extraElements = (HashMap<String, String>)bundle.getSerializable(PARCEL_EXTRAELEMENTS);

    if (extraElements != null)
    {
      setExtraElements(extraElements);
    }
  }

  // Bundle Method

  /** Converts the list to a Bundle. */
  public Bundle toBundle()
  {
    Bundle bundle = new Bundle();

    bundle.putSerializable(PARCEL_EXTRAELEMENTS, getExtraElements());
    bundle.putParcelableArrayList(PARCEL_OBJECTLIST, getObjectList());

    return bundle;
  }
}
