/*
 * Lets page JavaScript report a checkbox change. The checkbox ID is passed to
 * DocumentSignActivity.updateCheckAttribute on the stored context, which is cast, so it must be
 * that activity.
 */
package org.lanvedor.myhealth.esignature;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JSInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    JSInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void updateCheckAttribute(String checkbox) {
        ((DocumentSignActivity)mContext).updateCheckAttribute(checkbox);
    }
}
