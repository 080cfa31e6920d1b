/*
 * Reports how a filify call ended: two success callbacks receive the WPMediaFile, one of them
 * named for the UI thread, and notFilified receives the IOException that stopped it.
 */
package epic.mychart.custominterfaces;

import epic.mychart.customobjects.WPMediaFile;

import java.io.IOException;

/**
 * Called when WPMediaFile.filify finishes.
 */
public interface OnFilifiedListener
{
    public void onFilified(WPMediaFile mediaFile);
    public void onFilifiedOnUi(WPMediaFile mediaFile);
    public void notFilified(IOException e);
}
