/*
 * Buffers audit log entries in memory and sends them to the server in batches. Each addLog
 * overload appends an entry and, once five are held, calls submitLogs. submitLogs serializes the
 * buffer into an AuditLog XML document holding a Logs list and a timestamp, then posts it as
 * "logAudit" with no dialog and empties the buffer. Completion and failure callbacks do nothing,
 * and the buffer is cleared right after posting without waiting for the outcome.
 */
package epic.mychart.general;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.util.ArrayList;
import java.util.Date;

public class AuditLog
{
    private final ArrayList<WPLog> _logs;
    /**
     * Batch size that triggers a send; also the list's initial capacity.
     */
    private static final int MAX_AUDITS = 5;

    public AuditLog()
    {
        _logs = new ArrayList<>(MAX_AUDITS);
    }

    public void addLog(WPLog.WPLogType type, WPLog.CommandActionType actionType, String contents)
    {
        WPLog log = new WPLog(type, actionType, contents);

        _logs.add(log);

        // The fifth entry triggers the send, and submitLogs clears the list, so fewer than five
        // entries stay buffered between calls.
        if (_logs.size() >= MAX_AUDITS)
        {
            submitLogs();
        }
    }

    public void addLog(WPLog log)
    {
        _logs.add(log);

        if (_logs.size() >= MAX_AUDITS)
        {
            submitLogs();
        }
    }

    /**
     * Send all the logs to the server
     */
    public void submitLogs()
    {
        // Built before the clear below, because writeLogs reads _logs; with no entries it still
        // produces an empty Logs element.
        final String requestContent = writeLogs();

        WPAsyncListener<String> listener = new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                // This call is silent
            }

            @Override
            public void onTaskFailed(WPCallInformation errorInfo)
            {
                // This call is silent
            }
        };

        WPAsyncTask<String> task = new WPAsyncTask<>(null,
                listener);
        task.setShowDialog(false);
        task.post("logAudit", requestContent, false);
        _logs.clear();
    }

    /**
     * Take all the logs and writes them to an XML object
     *
     * @return String that represents the collection of logs in XML
     */
    private String writeLogs()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(WPXML.writeRoot("AuditLog", WPAsyncTask.Namespace.MyChart_2010_Service));
        sb.append(WPXML.writeParent("Logs"));
        for (WPLog log : _logs)
        {
            sb.append(log.writeLog());
        }
        sb.append(WPXML.closeParent("Logs"));
        // Stamped with the time of submission, shared by the whole batch.
        sb.append(WPXML.writeTag("TimeStamp", WPDate.DateToString(null, new Date(), WPDate.DateFormatType.SERVER)));
        sb.append(WPXML.closeParent("AuditLog"));

        return sb.toString();
    }

    /**
     * Counts only entries not yet submitted.
     */
    public int size()
    {
        return _logs.size();
    }
}
