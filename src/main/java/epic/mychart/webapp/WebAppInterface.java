package epic.mychart.webapp;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import epic.mychart.utilities.WPString;

/**
 * Class that implements the JavaScript interface for WebAppActivity instances
 */
public class WebAppInterface
{
    /** Instantiate the interface and set the context */
    public WebAppInterface(Context context)
    {
        mContext = context;
    }

    /** Reports whether the web page found the requested element */
    @JavascriptInterface
    public void findElement(String s)
    {
        // The page reports its result as a string. "false", "0", "null" and the empty string count
        // as not found, and the match is case-sensitive. Any other string counts as found. With no
        // listener set, the result is dropped.
        if (s.equals("false") || s.equals("0") || s.equals("null") || s.equals(""))
        {
            if (_elementFindListener != null)
                _elementFindListener.onElementNotFound();
        }
        else
        {
            if (_elementFindListener != null)
                _elementFindListener.onElementFound();
        }
    }

    @JavascriptInterface
    public void getUriPath(String uriPath)
    {
        // A null, empty or whitespace-only path counts as no path.
        if (WPString.isNullOrWhiteSpace(uriPath))
        {
            if (_pathGetListener != null)
            {
                _pathGetListener.onPathNotGot();
            }
        }
        else
        {
            if (_pathGetListener != null)
            {
                _pathGetListener.onPathGot(uriPath);
            }
        }
    }

    /**
     * Closes the web view window.
     *
     */
    @JavascriptInterface
    public void closeWindow()
    {
        // Passing null closes the window without showing a toast.
        closeWindow(null);
    }

    /**
     * Closes the web view window and displays a message.
     * @param message The message to display. Null or empty will disable the message.
     */
    @JavascriptInterface
    public void closeWindow(String message)
    {
        // The context given to the constructor must be an Activity, because the window is closed
        // by finishing it.
        if (!WPString.isNullOrEmpty(message))
        {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
        ((Activity)mContext).finish();
    }

    // Interface used to get notified when the webpage calls back and finds the element
    public interface OnElementFindListener
    {
        void onElementFound();
        void onElementNotFound();
    }
    private OnElementFindListener _elementFindListener;
    public OnElementFindListener getElementFindListener()
    {
        return _elementFindListener;
    }
    public void setElementFindListener(OnElementFindListener listener)
    {
        _elementFindListener = listener;
    }

    public interface OnPathGetListener
    {
        void onPathGot(String path);
        void onPathNotGot();
    }
    private OnPathGetListener _pathGetListener;
    public OnPathGetListener getPathGetListener()
    {
        return _pathGetListener;
    }
    public void setPathGetListener(OnPathGetListener listener)
    {
        _pathGetListener = listener;
    }

    /**
     * The context is held for as long as this interface object lives.
     */
    private final Context mContext;
}
