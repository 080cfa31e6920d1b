/*
 * Keeps the security-question list across fragment view recreation. The first call to
 * getSecurityQuestions creates the LiveData and starts the request, and later calls return the
 * same object without fetching again. The request's callback posts the question array when there
 * is no connection error, or null when there is one.
 */
package org.lanvedor.myhealth.accountmanagement;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.new_account.OrionSecurityQuestions;

public class ChangeSecurityQuestionFragmentViewModel extends ViewModel {
    private MutableLiveData<String[]> mSecurityQuestionsLiveData;

    public LiveData<String[]> getSecurityQuestions() {
        if (mSecurityQuestionsLiveData == null) {
            mSecurityQuestionsLiveData = new MutableLiveData<>();
            loadSecurityQuestions();
        }
        return mSecurityQuestionsLiveData;
    }

    /**
     * This writes into the LiveData that getSecurityQuestions creates, so it may only run after
     * that call. Calling it again refetches and replaces the value for current observers.
     */
    public void loadSecurityQuestions() {
        OrionApi.getSecurityQuestion(result -> {
            if (result.getConnectionError() == null) {
                OrionSecurityQuestions securityQuestions =
                        result.responseObject.getResponse(new OrionSecurityQuestions());
                String[] questions = securityQuestions.getQuestions();

                mSecurityQuestionsLiveData.setValue(questions);

            } else {
                mSecurityQuestionsLiveData.setValue(null);
            }
        });
    }

}
