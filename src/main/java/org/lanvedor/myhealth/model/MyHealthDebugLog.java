package org.lanvedor.myhealth.model;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.lanvedor.myhealth.SHCApplication;

/**
 * The type My health debug log.
 */
public class MyHealthDebugLog {

    /**
     * The name of the log file
     */
    public final static String DEBUG_LOG_FILE = "MyHealth.log";

    /**
     * Created on the first getInstance call; clearInstance drops it so the next call builds a new
     * instance and opens the file again.
     */
    private static MyHealthDebugLog instance;
    private final String DLOG_TAG = getClass().getSimpleName();
    private final static String openSquareBrackets = " [";
    private final static String endSquareBrackets = "]: ";
    private FileWriter fileWriter;
    private File debugLogFile;
    private boolean showAndroidLog;
    /**
     * Logging starts on; turnOffLogging makes debug drop every message and startTime return null.
     */
    private boolean loggingOn = true;

    /**
     * Default constructor - MyHealthDebugLog
     */
    MyHealthDebugLog() {
        this.showAndroidLog = false;
    }

    /**
     * Instantiates a new My health debug log.
     * @param showAndroidLog whether Android log output is wanted
     */
    MyHealthDebugLog(boolean showAndroidLog) {
        super();
        this.showAndroidLog = showAndroidLog;

        Context context = SHCApplication.getShared();
        // The log file sits in the app-specific external files directory under the name
        // DEBUG_LOG_FILE.
        debugLogFile = new File(context.getExternalFilesDir(null), DEBUG_LOG_FILE);
        try {
            // Append mode keeps entries from earlier runs; an IOException is only printed and
            // leaves fileWriter null.
            fileWriter = new FileWriter(debugLogFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearLogFile(){
        try {
            // Opening with append false truncates the file to zero length.
            fileWriter = new FileWriter(debugLogFile,false);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The function debugProximity is supposed to record the Proximity actions being performed.
     *
     * @param text is the log message
     */
    public void debugProximity(String text){
        // Each entry reads "MM/dd/yyyy HH:mm:ss [PROXIMITY]: text" and ends with a newline; the
        // other debug methods differ only in the tag.
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.Proximity + endSquareBrackets + text + '\n');
    }

    /**
     * The function debugNotification is supposed to record the notification being received and triggered.
     *
     * @param text is the log message
     */
    public void debugNotification(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.Notification + endSquareBrackets + text + '\n');
    }

    /**
     * The function debugArchive is supposed to record information about archiving.
     *
     * @param text  is the log message
     */
    public void debugArchive(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.Archive + endSquareBrackets + text + '\n');
    }

    /**
     * The function debugLifecycle is supposed to record the code being used throughout the entire lifecycle.
     *
     * @param text  is the log message
     */
    public void debugLifecycle(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.Lifecycle + endSquareBrackets + text + '\n');
    }

    /**
     * The function debugArrival is supposed to record the arrival events.
     *
     * @param text  is the log message
     */
    public void debugArrival(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.Arrival + endSquareBrackets + text + '\n');
    }

    public void debugCopay(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.Copay + endSquareBrackets + text + '\n');
    }

    public void debugLogging(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.Logging + endSquareBrackets + text + '\n');
    }

    public void debugWayfinding(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.Wayfinding + endSquareBrackets + text + '\n');
    }

    public void debugCheckin(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.Checkin + endSquareBrackets + text + '\n');
    }

    public void debugAfterVisitSummary(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.VisitSummary + endSquareBrackets + text + '\n');
    }

    public void debugRenewalMedications(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.RenewalMedications + endSquareBrackets + text + '\n');
    }

    public void debugTrackMyHealth(String text){
        debug(getFormattedDate(new Date()) + openSquareBrackets + DebugLogCategory.TrackMyHealth + endSquareBrackets + text + '\n');
    }


    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static MyHealthDebugLog getInstance() {
        if (instance == null) {
            // The shared instance is always built with Android log output requested.
            instance = new MyHealthDebugLog(true);
        }
        return instance;
    }

    /**
     * Appends the text to the log file when logging is on.
     */
    private void debug(String text) {
        if (isLoggingOn()) {
            try {
                // A fresh appending writer is used for every entry and closed after the flush, so
                // each line is on disk before debug returns.
                fileWriter = new FileWriter(debugLogFile, true);
                fileWriter.write(text);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                // A failed write is printed and the entry lost; callers never see the exception.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when logging is off, and elapsedTime dereferences its argument, so pass the
     * result on only when it is not null.
     */
    public Date startTime() {
        if (isLoggingOn()) {
            return new Date();
        }
        return null;
    }

    public Long elapsedTime(Date startTime) {
        // Milliseconds since startTime; a start taken 1500 ms earlier gives 1500.
        return new Date().getTime() - startTime.getTime();
    }

    private String getFormattedDate(Date timeStamp) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // hours use the 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        return sdf.format(timeStamp);
    }

    public static void clearInstance() {
        // Only drops the reference; the next getInstance builds a fresh instance with logging on
        // again.
        instance = null;
    }

    private boolean isLoggingOn() {
        return loggingOn;
    }

    public void turnOffLogging() {
        loggingOn = false;
    }

    public void turnOnLogging() {
        loggingOn = true;
    }

}
