/*
 * Keeps the photo-update dialog's state across configuration changes: one LiveData with the
 * coverage's card images, fetched once per view model, and two files per card side. The original
 * file is the one loaded or last saved, and the new file is the latest pick. The fragment compares
 * these by reference to decide whether Save is enabled.
 */
package epic.mychart.insurance;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import epic.mychart.customobjects.WPMediaFile;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCoverages;

public class UpdateInsuranceCardPhotosFragmentViewModel extends ViewModel {
    /**
     * Created on the first getCardImages call. A null value means the fetch failed with a
     * connection error.
     */
    private MutableLiveData<OrionECheckinInsuranceCoverages> mOrionECheckinInsuranceCoveragesLiveData;
    /**
     * Original and new files per side. They are the same object until the user picks a file, and
     * again after a successful save.
     */
    private WPMediaFile mOriginalFrontFile;
    private WPMediaFile mOriginalBackFile;
    private WPMediaFile mNewFrontFile;
    private WPMediaFile mNewBackFile;


    public UpdateInsuranceCardPhotosFragmentViewModel() {
        super();
    }

    public LiveData<OrionECheckinInsuranceCoverages> getCardImages(String coverageId) {
        // Only the first call creates the LiveData and starts the fetch. Later calls, such as
        // after rotation, return the same LiveData without a new request, whatever coverage id
        // they pass.
        if (mOrionECheckinInsuranceCoveragesLiveData == null) {
            mOrionECheckinInsuranceCoveragesLiveData = new MutableLiveData<>();
            loadCardImages(coverageId);
        }
        return mOrionECheckinInsuranceCoveragesLiveData;
    }

    private void loadCardImages(String coverageId) {
        OrionApi.getInsuranceCardImages(
                SHCMiscUtilities.getCurrentUserRelationshipId(),
                coverageId,
                "jpg",
                false,
                (orionapiresult -> {
                    // Success posts the parsed coverages. Any connection error posts null, which
                    // the fragment shows as its empty state.
                    if (orionapiresult.getConnectionError() == null) {
                        OrionECheckinInsuranceCoverages coverages = orionapiresult.getResponseObject().getResponse(new OrionECheckinInsuranceCoverages());
                        mOrionECheckinInsuranceCoveragesLiveData.setValue(coverages);
                    } else {
                        // Connection error
                        mOrionECheckinInsuranceCoveragesLiveData.setValue(null);
                    }
                })
        );
    }

    public WPMediaFile getNewBackFile() {
        return mNewBackFile;
    }

    public WPMediaFile getNewFrontFile() {
        return mNewFrontFile;
    }

    public WPMediaFile getOriginalBackFile() {
        return mOriginalBackFile;
    }

    public WPMediaFile getOriginalFrontFile() {
        return mOriginalFrontFile;
    }

    public void setNewBackFile(WPMediaFile newBackFile) {
        this.mNewBackFile = newBackFile;
    }

    public void setNewFrontFile(WPMediaFile newFrontFile) {
        this.mNewFrontFile = newFrontFile;
    }

    public void setOriginalBackFile(WPMediaFile originalBackFile) {
        this.mOriginalBackFile = originalBackFile;
    }

    public void setOriginalFrontFile(WPMediaFile originalFrontFile) {
        this.mOriginalFrontFile = originalFrontFile;
    }
}
