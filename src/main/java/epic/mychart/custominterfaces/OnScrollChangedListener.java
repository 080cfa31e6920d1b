/*
 * Callback with a scroll view's new and previous x and y positions.
 */
package epic.mychart.custominterfaces;

/**
 * Told when a scroll view's position changes (see WPHorizontalScrollView).
 */
public interface OnScrollChangedListener
{
    void onScrollChanged(int newX, int newY, int oldX, int oldY);
}
