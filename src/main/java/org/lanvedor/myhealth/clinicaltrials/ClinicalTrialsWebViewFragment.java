package org.lanvedor.myhealth.clinicaltrials;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import org.lanvedor.myhealth.fragments.MyHealthWebViewFragment;
import org.taltara.myhealth.orionapi.api.OrionApi;

/**
 * Web view fragment limited to the clinical trials web feature, with a spinner shown while it
 * loads.
 */
public class ClinicalTrialsWebViewFragment extends MyHealthWebViewFragment {
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Show the loading spinner
        this.setLoadingViewStyle(LoadingStyle.SPINNER);

        // Pass only the clinical trials feature to the web view
        createWebView(OrionApi.OrionWebFeature.CLINICAL_TRIALS, null);
    }
}
