package epic.mychart.customobjects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Convenience class for managing a list of WP Objects and their associated
 * extra elements.
 */
public class WPList <T extends WPObject>
{
  // Fields

  /** Any miscellaneous extra elements parsed from the List. */
  private HashMap<String, String> extraElements = new HashMap<>();

  /** The objects in the List, if applicable. */
  private ArrayList<T> objectList;

  // Constructors

  /** Initializes the objectList. */
  public WPList()
  {
    objectList = new ArrayList<T>();
  }

  /** Initializes the objectList. */
  public WPList(int size)
  {
    // size is only the initial capacity; the list starts empty. A negative size throws
    // IllegalArgumentException.
    objectList = new ArrayList<T>(size);
  }

  // Public Methods

  /** @return Returns true if the list contains extra elements. */
  public boolean containsExtraElements()
  {
    // The setters ignore null, so these null checks only guard the field initial values.
    return (extraElements != null && extraElements.size() > 0);
  }

  /** @return Returns true if the list contains objects. */
  public boolean containsListObjects()
  {
    return (objectList != null && objectList.size() > 0);
  }

  // Getters

  /** @return Returns the ExtraElements HashMap. */
  public HashMap<String, String> getExtraElements()
  {
    // Returns the live map, not a copy; caller changes show up in this list.
    return extraElements;
  }

  /** @return Returns the ObjectList ArrayList. */
  public ArrayList<T> getObjectList()
  {
    // Returns the live list, not a copy.
    return objectList;
  }

  // Setters

  /** Sets the ExtraElements HashMap. */
  public void setExtraElements(HashMap<String, String> extraElements)
  {
    if (extraElements != null) this.extraElements = extraElements;
  }

  /** Sets the ObjectList ArrayList. */
  public void setObjectList(ArrayList<T> objectList)
  {
    if (objectList != null) this.objectList = objectList;
  }
}
