/*
 * Gives a list item the name a list shows it under.
 */
package epic.mychart.custominterfaces;

/**
 * An item shown in a list by its name (see NamedItemListAdapter).
 */
public interface NamedItem
{
    String getName();
}
