/*
 * Fetches inpatient health metrics once per view model and publishes them as a single Triple. The
 * Triple holds the metrics object, the watched test names and, optionally, the ED ordered lab
 * tests. The first call to getHealthMetricsLiveData creates the LiveData and starts the load;
 * later calls return that same LiveData, so the flag from the first call alone decides whether
 * ordered tests are fetched. The metrics request chains into the ordered-tests request when
 * needed, and each success callback reads its results back from the InpatientDataManager singleton
 * rather than from callback arguments.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import kotlin.Triple;

import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.taltara.myhealth.orionapi.model.inpatient.OrionEDOrderedLabTestsList;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientHealthMetrics;

public class HealthMetricsFragmentViewModel extends ViewModel {
    /**
     * Stays null until the first getter call, and that call is also what triggers the load.
     */
    private MutableLiveData<Triple<OrionInpatientHealthMetrics, List<String>,OrionEDOrderedLabTestsList>> healthMetricsLiveData;
    // The argument decides whether the ED ordered tests are loaded as well
    public LiveData<Triple<OrionInpatientHealthMetrics, List<String>,OrionEDOrderedLabTestsList>>
                                                    getHealthMetricsLiveData( final boolean shouldShowOrderedTests ) {
        // A later call with a different flag does not reload and returns the already-filled
        // LiveData.
        if (healthMetricsLiveData == null) {
            healthMetricsLiveData = new MutableLiveData<>();
            loadHealthMetricsData(shouldShowOrderedTests );
        }
        return healthMetricsLiveData;
    }

    private void loadHealthMetricsData( final boolean shouldShowOrderedTests ) {
        InpatientDataManager.getInstance().getHealthMetrics(new InpatientDataManager.OrionResultListener() {
            @Override
            public void OrionCallSuccess() {
                OrionInpatientHealthMetrics healthMetricsObj= InpatientDataManager.getInstance().getHealthMetricsData();
                List< String > watchedTestName = InpatientDataManager.getInstance().getWatchedTests();

                // Metrics and watched names are captured before the second request so both of its
                // callbacks can publish them.
                if ( shouldShowOrderedTests ) {
                    InpatientDataManager.getInstance().getEDOrderedTests(new InpatientDataManager.OrionResultListener() {
                        @Override
                        public void OrionCallSuccess() {
                            OrionEDOrderedLabTestsList edOrderedLabTestsList = InpatientDataManager.getInstance().getEdOrderedTestsList();
                            healthMetricsLiveData.setValue(new Triple<>( healthMetricsObj, watchedTestName, edOrderedLabTestsList));
                        }
                        @Override
                        public void OrionCallError() {
                            // A failed ordered-tests call still publishes the metrics, with null
                            // as the third element, the same shape as when ordered tests were not
                            // requested.
                            healthMetricsLiveData.setValue( new Triple<>(healthMetricsObj, watchedTestName, null));
                        }
                    });
                } else {
                    healthMetricsLiveData.setValue( new Triple<>(healthMetricsObj, watchedTestName, null));
                }
            }

            @Override
            public void OrionCallError() {
                // A metrics failure publishes null instead of a Triple, so observers must check
                // for null before unpacking.
                healthMetricsLiveData.setValue(null);
            }
        } );

    }

}
