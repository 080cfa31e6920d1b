/*
 * Exposes three LiveData lists of procedure cases (today-and-future, past and all), each fetched
 * from OrionApi for the current user relationship the first time its getter is called. Each getter
 * creates its MutableLiveData and starts the load together, so later calls return the same object
 * without fetching again. On a connection error the loaders post null. The future loader posts an
 * empty list when the reply is null or holds no procedures, while the past and all loaders post
 * nothing for a null reply.
 */
package org.lanvedor.myhealth.procedures;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.procedures.OrionProcedureCaseData;
import org.taltara.myhealth.orionapi.model.procedures.OrionProcedures;

public class ProcedureListViewModel extends ViewModel
{
  /**
   * Each field stays null until its getter first runs; that null check is what makes each load
   * happen only once per ViewModel.
   */
  private MutableLiveData<List<OrionProcedureCaseData>> mTodayFutureProceduresLiveData;
  private MutableLiveData<List<OrionProcedureCaseData>> mPastProceduresLiveData;
  private MutableLiveData<List<OrionProcedureCaseData>> mAllProceduresLiveData;

  /*
   * Access to procedures
   */
    public LiveData<List<OrionProcedureCaseData>> getTodayAndFutureProcedures ()
    {
        // Created before the load starts, so the callback always has a non-null field to set.
        if (mTodayFutureProceduresLiveData == null) {
            mTodayFutureProceduresLiveData = new MutableLiveData<>();
            loadTodayAndFutureProcedures();
        }
        return mTodayFutureProceduresLiveData;
    }

    /**
     * Loads only on the first call; a failed load is not retried by later calls, which just return
     * the same LiveData.
     */
    public LiveData<List<OrionProcedureCaseData>> getPastProcedures ()
    {
        if (mPastProceduresLiveData == null) {
            mPastProceduresLiveData = new MutableLiveData<>();
            loadPastProcedures();
        }
        return mPastProceduresLiveData;
    }

    public LiveData<List<OrionProcedureCaseData>> getAllProcedures ()
    {
        if (mAllProceduresLiveData == null) {
            mAllProceduresLiveData = new MutableLiveData<>();
            loadAllProcedures();
        }
        return mAllProceduresLiveData;
    }

          /*
           * Fetch calls using Orion API
           */
          private void loadTodayAndFutureProcedures()
          {
              OrionApi.getFutureSurgeries(SHCMiscUtilities.getCurrentUserRelationshipId(),
                                          result -> {
                                              // On a connection error null is posted, which tells
                                              // observers the load failed.
                                              if (result.getConnectionError() == null) {
                                                  OrionProcedures resultProcedures =
                                                    result.getResponseObject()
                                                          .getResponse(new OrionProcedures());

                                                  if (resultProcedures != null &&
                                                    resultProcedures.getProcedures() != null &&
                                                    resultProcedures.getProcedures().length > 0) {
                                                      // Copied into an ArrayList because Arrays.asList
                                                      // gives a fixed-size view over the array.
                                                      ArrayList<OrionProcedureCaseData> procedureList =
                                                        new ArrayList(Arrays.asList(
                                                          resultProcedures.getProcedures()));
                                                      // setValue must run on the main thread, so these
                                                      // callbacks rely on being delivered there.
                                                      mTodayFutureProceduresLiveData.setValue(
                                                        procedureList);
                                                  } else {
                                                      // A null or empty reply becomes an empty list, which
                                                      // keeps null reserved for connection errors.
                                                      mTodayFutureProceduresLiveData.setValue(
                                                        new ArrayList<>());
                                                  }
                                              } else {
                                                  mTodayFutureProceduresLiveData.setValue(null);
                                              }
                                          });
          }

          private void loadPastProcedures()
          {
              OrionApi.getPastSurgeries(SHCMiscUtilities.getCurrentUserRelationshipId(),
                                        result -> {
                                            if (result.getConnectionError() == null) {
                                                OrionProcedures resultProcedures =
                                                  result.getResponseObject().getResponse(new OrionProcedures());

                                                // Unlike the future loader, an empty array still
                                                // posts an empty list, and a null reply or array
                                                // posts nothing, leaving observers with no value.
                                                if (resultProcedures != null &&
                                                  resultProcedures.getProcedures() != null) {
                                                    ArrayList<OrionProcedureCaseData> procedureList =
                                                      new ArrayList(Arrays.asList(
                                                        resultProcedures.getProcedures()));
                                                    mPastProceduresLiveData.setValue(procedureList);
                                                }
                                            } else {
                                                mPastProceduresLiveData.setValue(null);
                                            }
                                        });
          }

  private void loadAllProcedures()
  {
      // Handled like past procedures: null is posted on a connection error and nothing on a null
      // response.
      OrionApi.getAllSurgeries(SHCMiscUtilities.getCurrentUserRelationshipId(), result -> {
          if (result.getConnectionError() == null) {
              OrionProcedures resultProcedures = result.getResponseObject().getResponse(new OrionProcedures());

              if (resultProcedures != null && resultProcedures.getProcedures() != null) {
                  ArrayList<OrionProcedureCaseData> procedureList =
                    new ArrayList(Arrays.asList(resultProcedures.getProcedures()));

                  // Observers of getAllProcedures receive the whole array as a resizable list.
                  mAllProceduresLiveData.setValue(procedureList);
              }
          } else {
              mAllProceduresLiveData.setValue(null);
          }
      });
  }
}
