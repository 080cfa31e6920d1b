/*
 * A FrameLayout that turns clicks on itself into calls to one listener. Register replaces the
 * listener and also sets or clears the view's click handler, so the frame is clickable only while
 * a listener is registered.
 */
package epic.mychart.telemedicine.mibevo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame the conference is rendered into. A tap on it is reported to the registered
 * listener, which shows or hides the call toolbars.
 */
public class VideoFrameLayout extends FrameLayout {

    /**
     * Listener for taps on the video frame.
     */
    public interface IVideoFrameListener {
        void onVideoFrameClicked();
    }

    private IVideoFrameListener mListener;

    /**
     * The three constructors mirror FrameLayout's, so the view can be built in code or inflated
     * from layout XML.
     */
    public VideoFrameLayout(Context context) {
        super(context);
    }

    public VideoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers the listener for taps on the frame; null stops the reports.
     */
    public void Register(IVideoFrameListener listener) {
        mListener = listener;
        // Clearing the listener also makes the frame unclickable, so it stops consuming taps.
        if (listener == null) {
            setOnClickListener(null);
            setClickable(false);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is read at tap time, so a tap always calls whichever listener is
                    // current.
                    IVideoFrameListener current = mListener;
                    if (current != null) {
                        current.onVideoFrameClicked();
                    }
                }
            });
        }
    }
}
