/*
 * Acts as a continuation on a Task whose result is a Crashlytics report with its session id. On
 * success it logs the session id, removes the report's file from disk and yields true. On failure
 * it logs the task's exception under the FirebaseCrashlytics tag and yields false, so a chained
 * task can tell the two outcomes apart.
 */
package com.brirenix.mobile.activities;

import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;

import java.io.File;

/**
 * Deletes the report file once a Crashlytics report is enqueued to DataTransport.
 */
final class CrashReportContinuation implements Continuation {
    private final SessionReportingCoordinator reportingCoordinator;

    CrashReportContinuation(SessionReportingCoordinator reportingCoordinator) {
        this.reportingCoordinator = reportingCoordinator;
    }

    @Override
    public Boolean then(Task task) {
        // Only a successful task has a result to read, since getResult on a failed task throws
        // instead of returning, so the failure branch goes straight to the warning.
        if (task.isSuccessful()) {
            final CrashlyticsReportWithSessionId reportWithSessionId =
                    (CrashlyticsReportWithSessionId) task.getResult();
            final Logger logger = Logger.getLogger();
            logger.d("Crashlytics report successfully enqueued to DataTransport: "
                    + reportWithSessionId.getSessionId());
            final File reportFile = reportWithSessionId.getReportFile();
            // File.delete reports failure by returning false, so a file that could not be removed
            // is only logged as a warning and the method still returns true.
            if (reportFile.delete()) {
                logger.d("Deleted report file: " + reportFile.getPath());
            } else {
                logger.w("Crashlytics could not delete report file: " + reportFile.getPath(), null);
            }
            return true;
        }
        Log.w("FirebaseCrashlytics",
                "Crashlytics report could not be enqueued to DataTransport",
                task.getException());
        return false;
    }
}
