package org.lanvedor.myhealth.scheduling;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Helper class to allow us to override the onClick method in our linkified text views.
 */
abstract class TextViewLinkHandler extends LinkMovementMethod {

    /**
     * On ACTION_UP, finds the URLSpan under the touch and offers its URL to onLinkClick first.
     * Other actions and unhandled clicks fall through to LinkMovementMethod's default handling.
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts the touch point from view coordinates to text layout coordinates by
            // subtracting padding and adding scroll, before looking up the line and character
            // offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            // Where spans overlap at the offset, only the first one is offered.
            if (link.length != 0) {
                String url = link[0].getURL();
                boolean handled = onLinkClick(url);
                if(handled){
                    return handled;
                }
            }

        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Create an onLinkClick method to override to handle any events.  Return true if the click
     * was handled.
     * @param url The url which was clicked.
     * @return True if you do not want this {@link LinkMovementMethod} to further process the click.
     */
    public abstract boolean onLinkClick(String url);
}
