// Stands in for the missing video SDK: one line of the Connector's log, handed to the log listener.
package com.mibevo.MibevoClient.Endpoint;

public class LogRecord {
    public String level;
    public String message;
    public long timestamp;

    public LogRecord(String level, String message, long timestamp) {
        this.level = level;
        this.message = message;
        this.timestamp = timestamp;
    }
}
