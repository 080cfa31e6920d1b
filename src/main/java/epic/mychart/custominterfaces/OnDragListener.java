package epic.mychart.custominterfaces;

/**
 * Receives the drag events of a ReorderableListView.
 */
public interface OnDragListener
{
    /**
     * @param index the position of the row the user started to drag
     * @return false to refuse the drag
     */
    boolean onStartDrag(int index);

    /** @param hoverIndex the position the dragged row is over now */
    void onKeepDragging(int hoverIndex);

    /**
     * @param draggingIndex the position the row was dragged from
     * @param dropIndex     the position it was dropped at
     */
    void onEndDrag(int draggingIndex, int dropIndex);
}
