/*
 * Opens the letters web feature in the shared web view screen, using a spinner as the loading
 * view, once the base class has set up the fragment's view.
 */
package org.lanvedor.myhealth.letters;

import android.os.Bundle;
import android.view.View;

import org.lanvedor.myhealth.fragments.MyHealthWebViewFragment;
import org.taltara.myhealth.orionapi.api.OrionApi;

public class LettersWebViewFragment extends MyHealthWebViewFragment {
    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);

        setLoadingViewStyle(LoadingStyle.SPINNER);

        this.createWebView(OrionApi.OrionWebFeature.LETTERS, null);
    }
}
