/*
 * Wraps one Session value, set once at construction and returned unchanged by getItem.
 */
package epic.mychart.utilities;

/**
 * One value held in the Session.
 */
public class WPSessionItem
{
    private final Object item;

    public WPSessionItem(Object item)
    {
        this.item = item;
    }

    public Object getItem()
    {
        return item;
    }
}
