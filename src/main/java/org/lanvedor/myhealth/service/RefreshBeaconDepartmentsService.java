/*
 * Background worker that forces ArrivalManager to reload its beacon departments and logs whether
 * the reload succeeded.
 */
package org.lanvedor.myhealth.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.model.MyHealthDebugLog;

public class RefreshBeaconDepartmentsService extends Worker {

    public RefreshBeaconDepartmentsService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public void onStopped() {
    }

    @NonNull
    @Override
    public Result doWork() {
        // doWork returns success right after starting the reload; the outcome passed to this
        // callback is only logged and never changes the worker's result.
        ArrivalManager.getInstance().forceUpdateBeaconDepartments(SHCApplication.getContext(), success -> {
            if (success) {
                MyHealthDebugLog.getInstance().debugProximity("Update departmentBeacons complete");
            } else {
                MyHealthDebugLog.getInstance().debugProximity("Update departmentBeacons failed");
            }
        });

        return Result.success();
    }
}
