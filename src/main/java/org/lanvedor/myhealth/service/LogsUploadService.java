/*
 * Deletes aged SDK log files from the app's external files directory and, when asked, uploads the
 * remaining files with signed HTTP PUT requests. enqueueWork packs the options into an intent
 * under a fixed job id. onHandleWork unpacks them, lists the files, prunes old logs from both disk
 * and the list, then asks OrionApi for device data. The two values in that response are stored in
 * fields that getHttpConnection later passes to AWSRequestBuilder, so they must be set before any
 * upload starts. The upload runs on its own executor while onHandleWork waits on a latch, keeping
 * the job alive until every file has been tried.
 */
package org.lanvedor.myhealth.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import epic.mychart.customobjects.WPSSLSocketFactory;
import epic.mychart.utilities.ThisDevice;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.utilities.AWSRequestBuilder;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.OrionMobileData;

/**
 * The implementation of JobIntentService to run as a background task and upload the files inside the app's external storage
 * directory to an external cloud storage using the AWS HTTP Request client. It also performs a check on the vidyosdk log files
 * in the directory and removes them if they're older than the given max days.
 */
public class LogsUploadService extends JobIntentService {

    private static final String TAG = "LogsUploadService";

    private static final String ACTION_UPLOAD_LOGS = "action.UPLOAD_LOGS";

    private static final int UPLOAD_LOGS_JOB_ID = 1000;

    private static final String SERVER_URL_PREFIX = "s3BucketUploadPrefix";
    private static final String MIBEVO_MAX_LOG_DAYS = "mibevoMaxLogAgeDays";
    private static final String MIBEVO_LOG_PREFIX = "mibevoLogPrefix";
    private static final String COLLECT_APP_LOGS = "collectAppLogs";

    /**
     * 86,400 seconds; it is multiplied by 1000L where used to get milliseconds.
     */
    private static final int SECONDS_PER_DAY = 3600 * 24;

    // Values from the server
    private String value1;
    /**
     * Written in the device data callback and read by getHttpConnection on the upload thread; both
     * stay null until a device data call succeeds.
     */
    private String value2;

    /**
     * Builds the intent from the given options and queues it under job id 1000 using the
     * application context, so callers need no Context of their own.
     */
    public static void enqueueWork(boolean collectAppLogs, int maxLogAgeDays, String mibevoLogPrefix, String uploadPrefix) {
        Context context = SHCApplication.getContext();
        Intent intent = new Intent(context, LogsUploadService.class);
        intent.putExtra(COLLECT_APP_LOGS, collectAppLogs);
        intent.putExtra(MIBEVO_MAX_LOG_DAYS, maxLogAgeDays);
        intent.putExtra(MIBEVO_LOG_PREFIX, mibevoLogPrefix);
        intent.putExtra(SERVER_URL_PREFIX, uploadPrefix);
        intent.setAction(ACTION_UPLOAD_LOGS);
        enqueueWork(context, LogsUploadService.class, UPLOAD_LOGS_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        final String action = intent.getAction();
        if (ACTION_UPLOAD_LOGS.equals(action)) {
            boolean collectAppLogs = intent.getBooleanExtra(COLLECT_APP_LOGS, false);
            // The max log age defaults to 7 days when the extra is absent; an intent without the
            // upload action is ignored entirely.
            int maxLogAgeDays = intent.getIntExtra(MIBEVO_MAX_LOG_DAYS, 7);
            String mibevoLogPrefix = intent.getStringExtra(MIBEVO_LOG_PREFIX);
            String serverUrlPrefix = intent.getStringExtra(SERVER_URL_PREFIX);

            Log.d(TAG, "onHandleWork(), collectAppLogs: " + collectAppLogs);

            // Pruning removes deleted files from this same list, so the later upload only sees
            // files still on disk.
            final List<File> filesToUpload = getFilesToUpload();
            // Always check and delete sdk log files older than the given max days
            deleteMibevoLogFiles(filesToUpload, maxLogAgeDays, mibevoLogPrefix);

            if (collectAppLogs) {
                // Counted down exactly once: by the upload thread when it finishes, or in the
                // finally below when no upload was started, for example on a connection error or
                // an exception while reading the response.
                final CountDownLatch uploadDone = new CountDownLatch(1);
                OrionApi.deviceData(result -> {
                    boolean uploading = false;
                    try {
                        if (result.getConnectionError() == null) {
                            // We now have the configuration for the upload!
                            OrionMobileData resp = result.responseObject.getResponse(new OrionMobileData());
                            value1 = resp.getValue1();
                            value2 = resp.getValue2();
                            // The upload runs on a separate thread and this callback returns right
                            // away; the latch, not the callback, tells onHandleWork when the work
                            // is done.
                            Executors.newSingleThreadExecutor().execute(() -> {
                                try {
                                    upload(filesToUpload, serverUrlPrefix);
                                } finally {
                                    uploadDone.countDown();
                                }
                            });
                            uploading = true;
                        }
                    } finally {
                        if (!uploading) {
                            uploadDone.countDown();
                        }
                    }
                });
                try {
                    // Blocks until the upload has finished or been skipped, because
                    // JobIntentService treats the work as complete once onHandleWork returns.
                    uploadDone.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can see it; the method then
                    // returns without waiting further.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Collects only regular files at the top level of the external files directory; subdirectories
     * are skipped, and a missing or unreadable directory yields an empty list.
     */
    private List<File> getFilesToUpload() {
        // get a new list of files inside the external storage directory
        List<File> fileList = new ArrayList<>();

        File directory = getExternalFilesDir(null);
        if (directory != null) {
            File[] files = directory.listFiles();
            if (files != null) { // NULL Pointer Protection
                for (File file : files) {
                    if (file.isFile()) {
                        fileList.add(file);
                    }
                }
            }
        }

        return fileList;
    }

    private void deleteMibevoLogFiles(List<File> fileList, int maxDays, String filePrefix) {
        List<File> deleteFiles = new ArrayList<>();
        // Cutoff in milliseconds: with maxDays 7 it is 7 * 86400 * 1000 = 604,800,000 ms before
        // now, and only files last modified earlier than that are removed.
        long maxTime = System.currentTimeMillis() - maxDays * SECONDS_PER_DAY * 1000L;

        for (File file: fileList) {
            String fullFileName = file.getAbsolutePath();
            int lastIndex = fullFileName.lastIndexOf("/"); // get the string after the last "/" which is the file name and not its path
            String fileName = fullFileName.substring(lastIndex + 1);
            // A file must pass all three tests: older than the cutoff, name starting with the
            // prefix, and ending in .log; with prefix "sdk", "sdk_1.log" matches but "sdk_1.txt"
            // does not.
            if (file.lastModified() < maxTime && fileName.startsWith(filePrefix) && fileName.endsWith(".log")) {
                Log.d(TAG, "Removing fileName: " + fileName + ", last mod: " + file.lastModified() + ", timeLimit: " + maxTime);
                deleteFiles.add(file);
            }
        }

        // removed the logs to be deleted and delete it after
        fileList.removeAll(deleteFiles);
        // Deletion happens after the scan, so the list is not changed while it is being iterated.
        for (File file: deleteFiles) {
            file.delete();
        }
    }

    /**
     * Uploads files one after another on the calling thread; a failure on one file is logged
     * inside uploadFile and does not stop the rest.
     */
    private void upload(List<File> fileList, String serverUrlPrefix) {
        for (File file: fileList) {
            uploadFile(file, serverUrlPrefix);
        }
    }

    private void uploadFile(File file, String serverUrlPrefix) {
        String fullFileName = file.getAbsolutePath();
        int lastIndex = fullFileName.lastIndexOf("/");
        String fileName = fullFileName.substring(lastIndex + 1);

        // The remote path is the prefix, then the device id, then the file name with every
        // character other than letters, digits, dot, underscore and hyphen replaced by an
        // underscore; for example, "app log(1).txt" becomes "app_log_1_.txt".
        String path = serverUrlPrefix + "/" + ThisDevice.id() + "/" + fileName.replaceAll("[^a-zA-Z0-9._-]", "_");
        HttpURLConnection urlConnection = getHttpConnection(path, fullFileName);
        // A null connection means setup failed and was already printed, so this file is skipped.
        if (null == urlConnection) return;

        Log.d(TAG, "File to upload: " + fullFileName);
        try (FileInputStream fileInputStream = new FileInputStream(file);
             DataOutputStream outputStream =  new DataOutputStream(urlConnection.getOutputStream())) {
            int totalBytesSent = 0;
            int bytesRead;
            byte[] buffer = new byte[1024];
            // Copies the file in 1 KB chunks, counting bytes for the success log.
            while ((bytesRead = fileInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytesSent += bytesRead;
            }

            outputStream.flush();

            // Reading the response code completes the request and waits for the server's reply.
            int responseCode = urlConnection.getResponseCode();
            // Any status from 200 through 300 inclusive counts as success.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode <= HttpURLConnection.HTTP_MULT_CHOICE) {
                Log.d(TAG, "Upload success. Response code: " + responseCode + " (" +
                        urlConnection.getResponseMessage() + "), total bytes uploaded: " + totalBytesSent);
            } else {
                Log.e(TAG, "Upload failed! Response code: " + responseCode + ", " + urlConnection.getResponseMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the try-with-resources has closed both streams, whether the upload
            // succeeded or threw.
            urlConnection.disconnect();
        }
    }

    /**
     * Prepares but does not send a PUT with a binary body, signed by AWSRequestBuilder from the
     * local file path and the two server values; any exception during setup is printed and null is
     * returned.
     */
    private HttpURLConnection getHttpConnection(String url, String fullFileName) {
        Log.d(TAG, "url: " + url);

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

            // Only HTTPS connections get the custom socket factory; a plain HTTP URL is used as
            // is.
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(WPSSLSocketFactory.getSingleton());
            }

            // Indicate that we want to write to the HTTP request body
            urlConnection.setDoOutput(true);

            // HTTP PUT request
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type", "application/octet-stream");

            AWSRequestBuilder.setAuthorizationFromFile(urlConnection, fullFileName, value1, value2);

            return urlConnection;
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return null;
    }

    private void printHttpConnDetails(HttpURLConnection urlConnection, int totalBytesSent) {
        Log.d(TAG, "HttpURLConnection: ---------------------------------------");
        Log.d(TAG, "request: " + urlConnection.getRequestMethod() + ", totalBytesSent: " + totalBytesSent);
        Log.d(TAG, "doOutput: " + urlConnection.getDoOutput() + ", doInput: " + urlConnection.getDoInput());
        Log.d(TAG, "x-amz-sha256: " + urlConnection.getRequestProperty("x-amz-content-sha256"));
        Log.d(TAG, "host: " + urlConnection.getRequestProperty("host"));
        Log.d(TAG, "x-amz-date: " + urlConnection.getRequestProperty("x-amz-date"));
        // Only report whether the credential header is present, never its value
        Log.d(TAG, "authorization: " + (urlConnection.getRequestProperty("authorization") != null ? "<redacted>" : null));
        Log.d(TAG, "user-agent: " + urlConnection.getRequestProperty("user-agent"));
        Log.d(TAG, "accept: " + urlConnection.getRequestProperty("accept"));
        Log.d(TAG, "cache-control: " + urlConnection.getRequestProperty("cache-control"));
        Log.d(TAG, "accept-encoding: " + urlConnection.getRequestProperty("accept-encoding"));
        Log.d(TAG, "content-length: " + urlConnection.getRequestProperty("content-length"));
        Log.d(TAG, "content-type: " + urlConnection.getRequestProperty("content-type"));
        Log.d(TAG, "connection: " + urlConnection.getRequestProperty("connection"));
        Log.d(TAG, "---------------------------------------------------------");
    }
}
