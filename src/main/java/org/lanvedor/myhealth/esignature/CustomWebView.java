package org.lanvedor.myhealth.esignature;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    BottomReachedListener mListener;

    public interface BottomReachedListener {
        void onBottomReached(View v);
    }

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reports the bottom when the visible window's lower edge reaches the content height, e.g.
     * offset 1500 plus extent 500 against range 2000. It fires on every scroll event or redraw while there,
     * so the listener may be called many times.
     */
    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (mListener != null) {
            int scrollRange = computeVerticalScrollRange();
            int webViewY = computeVerticalScrollOffset() + computeVerticalScrollExtent();
            if (webViewY >= scrollRange) {
                Log.d("THE END"," reached");
                mListener.onBottomReached(this);
            }
        }
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mListener != null && getContentHeight() > 0
                && computeVerticalScrollOffset() + computeVerticalScrollExtent() >= computeVerticalScrollRange()) {
            mListener.onBottomReached(this);
        }
    }

    public void setListener(BottomReachedListener listener) {
        this.mListener = listener;
    }
}
