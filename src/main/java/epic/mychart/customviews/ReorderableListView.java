package epic.mychart.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPAndroidAPI;

/**
 * A ListView that is draggable and droppable.
 */
public class ReorderableListView extends ListView {
    /**
     * Alpha value for the floating drag image, passed to WPAndroidAPI.setAlpha; 0xC0 is 192.
     */
    private final int DRAGGING_TRANSPARENCY = 0xC0;

    /**
     * Pixels scrolled once, right away, when the finger first enters an edge zone. The repeating
     * scroll only starts INIT_SCROLLING_DELAY ms later.
     */
    private final int INIT_SCROLLING_DISTANCE = 30;
    private final int INIT_SCROLLING_DELAY = 500;
    /**
     * Each repeat scrolls 20 px every 50 ms, which is 400 px per second while the finger stays at
     * an edge.
     */
    private final int SUSTAIN_SCROLLING_DISTANCE = 20;
    private final int SUSTAIN_SCROLLING_RATE = 50;

    /**
     * Dragging works only while this is true and a listener is set. Otherwise every touch goes
     * straight to ListView. It is checked on every event, not only when a drag starts.
     */
    private boolean isEditMode;

    private ImageView dragView;

    /**
     * Distance from the touched row's top to the finger. Keeping it lets the image stay at the
     * same place under the finger as it moves.
     */
    private int offsetFromTopOfItem;
    /**
     * Raw screen Y minus view-local Y at drag start, which is the list's top on screen. Adding it
     * turns local Y into a position for the window-level drag image.
     */
    private int headerHeight;

    /**
     * Adapter position where the drag began, or -1 when no row was hit.
     */
    private int startPosition;
    /**
     * Last position found under the finger. positionFromPoint falls back to it when the finger is
     * over a gap, and stopDragging reads it.
     */
    private int hoveringPosition;

    /**
     * Id of the finger doing the drag. -1 means no drag is in progress, and every drag path checks
     * this.
     */
    private int pointerID;

    /**
     * The latest event and pointer index, replayed by the scroll runnable so auto-scroll can move
     * the drag image without a new touch.
     */
    private MotionEvent latestEvent;
    private int latestIndex;

    /**
     * At most one of these is true. startScrollUp, startScrollDown and stopScroll keep them
     * exclusive.
     */
    private boolean isScrollingUp;
    private boolean isScrollingDown;

    /**
     * Created on the thread that builds the view and used to repeat the scroll runnable there.
     */
    private final Handler handler;
    private final Runnable scroll;

    private epic.mychart.custominterfaces.OnDragListener listener;

    /**
     * All three constructors set the same initial state. A change to one must be repeated in the
     * others.
     */
    public ReorderableListView(Context context) {
        super(context);

        isScrollingUp = false;
        isScrollingDown = false;

        startPosition = -1;
        hoveringPosition = 0;
        pointerID = -1;

        handler = new Handler();
        // Repeats while a scroll flag is set: each run scrolls 20 px, moves the drag image with
        // fromScroll true (so it does not restart or stop scrolling itself), then reposts. It
        // stops when scrollBy finds fewer than two children, or when stopScroll clears the flags
        // and removes it.
        scroll = new Runnable() {
            @Override
            public void run() {
                // If scrolling up...
                if (isScrollingUp) {
                    // Return if can't scroll
                    if (!scrollBy(-SUSTAIN_SCROLLING_DISTANCE))
                        return;

                    // Update the drag view and layout positions
                    keepDragging(latestIndex, latestEvent, true);

                    // Reposting from inside run keeps the loop going until stopScroll removes it.
                    handler.postDelayed(this, SUSTAIN_SCROLLING_RATE);
                    // If scrolling down...
                }
                else if (isScrollingDown) {
                    // Return if can't scroll
                    if (!scrollBy(SUSTAIN_SCROLLING_DISTANCE))
                        return;

                    // Update the drag view and layout positions
                    keepDragging(latestIndex, latestEvent, true);

                    handler.postDelayed(this, SUSTAIN_SCROLLING_RATE);
                }
            }
        };
    }
    /**
     * Same initialization as the single-argument constructor.
     */
    public ReorderableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isScrollingUp = false;
        isScrollingDown = false;

        startPosition = -1;
        hoveringPosition = 0;
        pointerID = -1;

        handler = new Handler();
        scroll = new Runnable() {
            @Override
            public void run() {
                // If scrolling up...
                if (isScrollingUp) {
                    // Return if can't scroll
                    if (!scrollBy(-SUSTAIN_SCROLLING_DISTANCE))
                        return;

                    // Update the drag view and layout positions
                    keepDragging(latestIndex, latestEvent, true);

                    handler.postDelayed(this, SUSTAIN_SCROLLING_RATE);
                // If scrolling down...
                }
                else if (isScrollingDown) {
                    // Return if can't scroll
                    if (!scrollBy(SUSTAIN_SCROLLING_DISTANCE))
                        return;

                    // Update the drag view and layout positions
                    keepDragging(latestIndex, latestEvent, true);

                    handler.postDelayed(this, SUSTAIN_SCROLLING_RATE);
                }
            }
        };
    }
    /**
     * Same initialization as the single-argument constructor.
     */
    public ReorderableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isScrollingUp = false;
        isScrollingDown = false;

        startPosition = -1;
        hoveringPosition = 0;
        pointerID = -1;

        handler = new Handler();
        scroll = new Runnable() {
            @Override
            public void run() {
                // If scrolling up...
                if (isScrollingUp) {
                    // Return if can't scroll
                    if (!scrollBy(-SUSTAIN_SCROLLING_DISTANCE))
                        return;

                    // Update the drag view and layout positions
                    keepDragging(latestIndex, latestEvent, true);

                    handler.postDelayed(this, SUSTAIN_SCROLLING_RATE);
                // If scrolling down...
                }
                else if (isScrollingDown) {
                    // Return if can't scroll
                    if (!scrollBy(SUSTAIN_SCROLLING_DISTANCE))
                        return;

                    // Update the drag view and layout positions
                    keepDragging(latestIndex, latestEvent, true);

                    handler.postDelayed(this, SUSTAIN_SCROLLING_RATE);
                }
            }
        };
    }

    /**
     * Intercepts touches on a draggable item.
     *
     * @param event MotionEvent passed as the touch
     * @return If dragging will be handled by this ListView
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Return if not in edit mode or no listener is set
        if (!isEditMode || listener == null)
            return super.onTouchEvent(event);

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Triage the action being made
        switch (action) {
            // If first touched...
            case MotionEvent.ACTION_DOWN:
                // Return if this touch is being handled elsewhere as drag and drop
                if (pointerID >= 0)
                    break;

                // Find out if the initial touch was on a draggable item
                for (int i = 0; i < event.getPointerCount(); i++) {
                    // Find initial touch's coordinates
                    int x = Math.round(event.getX(i));
                    int y = Math.round(event.getY(i));

                    // Retrieve the item's position which was touched
                    // Set the start and hover positions to this position
                    hoveringPosition = pointToPosition(x, y);
                    // Overwritten for each pointer examined. -1 means the point hit no row.
                    startPosition = hoveringPosition;

                    // If no item was touched...
                    if (startPosition == -1)
                        continue;

                    // Retrieve the item's view
                    View item = getChildAt(startPosition - getFirstVisiblePosition());

                    // Retrieve the drag handle of the item and track if the coordinates were on it
                    // Retrieve the right boundary of the drag handle
                    // Determine the allowance of the drag handle for movement
                    View dragHandle = item.findViewById(R.id.ListItem_Draggable);
                    // A drag starts only left of the handle's right edge plus 5 px. For example, a
                    // handle ending at 48 accepts x < 53.
                    int draggableWidth = dragHandle.getRight();
                    int draggablePadding = 5;
                    int allowance = draggableWidth + draggablePadding;

                    // If the coordinate was on the drag handle...
                    if (x < allowance) {
                        // Save the latest touch
                        if (latestEvent != null)
                            latestEvent.recycle();
                        latestEvent = MotionEvent.obtain(event);
                        latestIndex = i;

                        // Start the drag and drop method, and set the touch as handled
                        startDragging(i, event, item);
                        // Consuming the down keeps ListView from treating it as a click or the
                        // start of a fling.
                        return true;
                    }
                }
                // No pointer hit a handle, so normal ListView handling runs.
                break;
            // If the touch is moved...
            case MotionEvent.ACTION_MOVE:
                // For every touch point having come in at this time...
                for (int i = 0; i < event.getPointerCount(); i++) {
                    // If this touch isn't the one being dragging the item...
                    if (event.getPointerId(i) != pointerID)
                        continue;

                    // Preserve the latest touch
                    if (latestEvent != null)
                        latestEvent.recycle();
                    latestEvent = MotionEvent.obtain(event);
                    // Cached for the scroll runnable, which replays the last known finger
                    // position.
                    latestIndex = i;

                    // Update the drag view and layout positions, and track the action is handled
                    keepDragging(i, event, false);
                    // Moves of the dragging finger are consumed so ListView does not scroll under
                    // the drag.
                    return true;
                }
                break;
            // If the touches are over for whatever reason...
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            // Cancel is handled like up, so the drag image is removed and onEndDrag is still
            // called when the gesture is interrupted.
            case MotionEvent.ACTION_CANCEL:
                // For each touch...
                for (int i = 0; i < event.getPointerCount(); i++) {
                    // Skip touches that aren't the one dragging the item
                    if (event.getPointerId(i) != pointerID)
                        continue;
                    if (action == MotionEvent.ACTION_POINTER_UP && i != event.getActionIndex())
                        continue;

                    // Clean up all the drag and drop values
                    if (latestEvent != null)
                        latestEvent.recycle();
                    latestEvent = null;
                    // With no event cached, a late scroll tick makes keepDragging return early.
                    latestIndex = -1;
                    stopDragging(i, event);
                    return true;
                }
                break;
        }
        // Events for any other finger get normal ListView handling.
        return super.onTouchEvent(event);
    }

    /** Draggable Methods **/

    /**
     * Initially draws the dragging view of the item on the screen.
     *
     * @param pointerIndex The index representation of the touch point of the dragging item
     * @param event MotionEvent passed as the touch
     * @param item View of the dragging item
     */
    private void startDragging(int pointerIndex, MotionEvent event, View item) {
        // Return if there is no item or it can't be dragged
        if (item == null || !listener.onStartDrag(startPosition))
            return;

        // Track the offset from top of the item and the height of the draggable header
        offsetFromTopOfItem = Math.round(event.getY(pointerIndex)) - item.getTop();
        // A listener veto above returns before pointerID is set, so later moves are ignored. Raw Y
        // minus local Y is the list's screen top: raw 400 and local 150 give 250.
        headerHeight = Math.round(event.getRawY() - event.getY(pointerIndex));

        // Save the touch point being used to drag the item
        pointerID = event.getPointerId(0);

        // Create a bitmap of the item to be used as an image to display
        item.setDrawingCacheEnabled(true);
        // The row is hidden while its bitmap stands in for it. stopDragging makes a row visible
        // again.
        item.setVisibility(View.INVISIBLE);
        Bitmap bitmap = item.getDrawingCache();

        // Update the window layout to apply the intended drag view offsets
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP;
        params.x = 0;
        // Finger Y minus the in-row offset plus the list top. For example, 150 - 40 + 250 = 360,
        // the row's original screen top.
        params.y = Math.round(event.getY()) - offsetFromTopOfItem + headerHeight;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        // The image sits in its own window above everything. Because it is not focusable or
        // touchable, move events still reach this list.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // Retrieve and initialize the drag view for this item and give it the drawing
        Context context = getContext();
        dragView = new ImageView(context);
        dragView.setImageBitmap(bitmap);
        WPAndroidAPI.setAlpha(dragView, DRAGGING_TRANSPARENCY);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(dragView,
                params);

        // Update the layout positions
        keepDragging(0, event, false);
    }

    /**
     * Updates the dragging view of the item on the screen.
     *
     * @param pointerIndex The index representation of the touch point of the dragging item
     * @param event MotionEvent passed as the touch
     * @param fromScroll Whether the drag was called from a scroll or in response to a drag event
     */
    private void keepDragging(int pointerIndex, MotionEvent event, boolean fromScroll) {
        // Return if dragging wasn't started, this drag isn't being handled or the event is not set
        if (dragView == null || pointerID < 0 || event == null || pointerIndex < 0)
            return;

        // Update the drag view to its new location
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) dragView.getLayoutParams();
        params.x = 0;
        // Same formula as in startDragging, so the image keeps a fixed offset from the finger.
        params.y = Math.round(event.getY(pointerIndex)) - offsetFromTopOfItem + headerHeight;
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(
                dragView, params);

        // Retrieve the location of the drag view's hover and send a message if over an item
        int hoverPosition = positionFromPoint(pointerIndex, event);
        // INVALID_POSITION is never reported. The edge zones below are the top and bottom fifths:
        // on an 800 px list, y < 160 scrolls up and y > 640 scrolls down.
        if (hoverPosition != INVALID_POSITION)
            listener.onKeepDragging(hoverPosition);

        // If the scroll was called from the drag event...
        if (!fromScroll) {
            // If hovering near the top of the list...
            if (event.getY(pointerIndex) < getHeight() / 5)
                startScrollUp();
            // If hovering near the bottom of the list...
            else if (event.getY(pointerIndex) > getHeight() * 4 / 5)
                startScrollDown();
                // If not hovering near the edge of the list...
            else
                stopScroll();
        }
    }

    /**
     * Destroys and nullifies the drag view.
     *
     * @param pointerIndex The index representation of the touch point of the dragging item
     * @param event MotionEvent passed as the touch
     */
    private void stopDragging(int pointerIndex, MotionEvent event) {
        // Stop scrolling if its still going
        stopScroll();

        // Destroy and nullify the drag view if it exists
        if (dragView != null) {
            // Retrieve the last item in case the drag was over
            int startViewPosition = hoveringPosition - getFirstVisiblePosition();
            // getChildAt takes an index among visible children, hence the subtraction. It returns
            // null outside that range.
            View startView = getChildAt(startViewPosition);
            // If the end of the drag set the hover as the top header...
            if (startViewPosition == 0 && startView.getVisibility() == View.VISIBLE)
                // Use the next item instead
                startView = getChildAt(startViewPosition + 1);
            // Make the item visible again
            if (startView != null)
                startView.setVisibility(View.VISIBLE);

            // Find where the item ended and send a message to handle it as if it was dragged from
            // its start to this position
            int endPosition = positionFromPoint(pointerIndex, event);
            // endPosition must be read first, because positionFromPoint writes hoveringPosition.
            // The value is then reset to its constructor default.
            hoveringPosition = 0;
            if (endPosition != INVALID_POSITION)
                listener.onEndDrag(startPosition, endPosition);

            // Destroy and nullify the drag view
            dragView.setVisibility(View.GONE);
            // Drops the reference to the drawing-cache bitmap before the window is removed.
            dragView.setImageBitmap(null);
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(
                    dragView);
            // Null marks that no drag image exists, which keepDragging and stopDragging check.
            dragView = null;
        }

        // Remove saved drag and drop instances
        pointerID = -1;
    }

    /**
     * Retrieves the position represented by the input drag touch coordinates.
     *
     * @param pointerIndex The index representation of the drag touch point
     * @param event MotionEvent of the dragging item
     * @return Item position at the drag event coordinates
     */
    private int positionFromPoint(int pointerIndex, MotionEvent event) {
        // Find the location on screen where the touch is
        int x = Math.round(event.getX(pointerIndex));
        int y = Math.round(event.getY(pointerIndex));

        // Find the position of the item at this touch point
        // If no position was found...
        int hoverPosition = pointToPosition(x, y);
        // Fallbacks, in order: above the list gives the first visible row, below it the last
        // visible row, and a gap retries 2 px higher and then uses the previous hover.
        if (hoverPosition == INVALID_POSITION) {
            // If the touch is above the first item in the list...
            if (y <= 0)
                // Set the position as the list start
                hoverPosition = getFirstVisiblePosition();
            // If the touch is below the last item in the list...
            else if (y >= getHeight())
                // Set the position as the list end
                hoverPosition = getLastVisiblePosition();
            // If touch isn't beyond a list edge, search up from the touch for a position
            else {
                // Search slightly above the touch point, in case it lies on a divider
                y -= 2;

                // Retrieve the item position at the searched location
                hoverPosition = pointToPosition(x, y);
                // If not found, set the previous hover position as the latest hover position
                if (hoverPosition == INVALID_POSITION && hoveringPosition >= 0)
                    hoverPosition = hoveringPosition;
            }
        }

        // Every call updates hoveringPosition, including calls from keepDragging.
        hoveringPosition = hoverPosition;
        return hoverPosition;
    }

    /**
     * Initiates the scrolling of the list up.
     */
    private void startScrollUp() {
        // If already scrolling down, stop
        if (isScrollingDown)
            stopScroll();

        // If already scrolling up, return
        if (isScrollingUp)
            return;

        // Set the direction to scroll and start the scroll call
        isScrollingUp = true;
        isScrollingDown = false;
        // Removing first ensures only one runnable is queued, so two loops never scroll at double
        // speed.
        handler.removeCallbacks(scroll);
        // The first repeat comes 500 ms later. Until then only the 30 px jump below has happened.
        handler.postDelayed(scroll, INIT_SCROLLING_DELAY);

        // Start at an increase scroll velocity
        scrollBy(-INIT_SCROLLING_DISTANCE);
    }

    /**
     * Initiates the scrolling of the list down.
     */
    private void startScrollDown() {
        // If already scrolling up, stop
        if (isScrollingUp)
            stopScroll();

        // If already scrolling down, return
        if (isScrollingDown)
            return;

        // Set the direction to scroll and start the scroll call
        isScrollingDown = true;
        isScrollingUp = false;
        handler.removeCallbacks(scroll);
        handler.postDelayed(scroll, INIT_SCROLLING_DELAY);

        // Start at an increase scroll velocity
        scrollBy(INIT_SCROLLING_DISTANCE);
    }

    /**
     * Stops the scrolling and its pending callbacks.
     */
    private void stopScroll() {
        isScrollingUp = false;
        isScrollingDown = false;
        // Clearing the flags alone would leave a queued run pending.
        handler.removeCallbacks(scroll);
    }

    /**
     * Moves the list's scroll by the input distance.
     *
     * @param y Movement along the y-axis
     * @return If the scroll movement was successful or not
     */
    private boolean scrollBy(int y) {
        // Retrieve the second visible item in the list
        // If this item isn't found return
        View top = getChildAt(1);
        // Scrolling anchors on the second visible child. With fewer than two children, false is
        // returned, which also ends the repeating runnable.
        if (top == null)
            return false;

        // Set the position at the retrieved offset position of the list
        // Return the success of setting the selection
        setSelectionFromTop(getFirstVisiblePosition() + 1, top.getTop() - y);
        // Re-pins that child y px higher: a child at top 100 with y = 20 moves to 80. This returns
        // true whenever the child exists, even at the end of the list.
        return true;
    }

    /**
     * Sets if the dragging of list items will be enabled or not.
     *
     * @param editMode If the list should handle editing or not
     */
    public void setEditMode(boolean editMode) {
        this.isEditMode = editMode;
    }

    /**
     * Sets the listener that will receive the position being hovered, as a dragged item is moving
     * across the list.
     *
     * @param listener OnDragListener to respond to a drag event
     */
    public void setOnDragListener(epic.mychart.custominterfaces.OnDragListener listener) {
        // Null turns dragging off, and onTouchEvent then defers to ListView.
        this.listener = listener;
    }
}
