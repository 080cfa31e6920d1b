/*
 * Shows the Share Access feature in a web view: after the base view setup, it picks a spinner
 * loading style and has the base class build the web view for SHARE_ACCESS.
 */
package org.lanvedor.myhealth.shareaccess;

import android.os.Bundle;
import android.view.View;

import org.lanvedor.myhealth.fragments.MyHealthWebViewFragment;
import org.taltara.myhealth.orionapi.api.OrionApi;

public class ShareAccessWebViewFragment extends MyHealthWebViewFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs the base setup before the style and web view are applied.
        super.onViewCreated(view, savedInstanceState);
        setLoadingViewStyle(LoadingStyle.SPINNER);
        // Share Access URL
        createWebView(OrionApi.OrionWebFeature.SHARE_ACCESS, null);
    }

}
