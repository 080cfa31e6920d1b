// Stands in for the missing video SDK: a group chat message as the Connector delivers it.
package com.mibevo.MibevoClient.Endpoint;

public class ChatMessage {
    public String body;
    /** Milliseconds since the epoch. */
    public long timestamp;

    public ChatMessage(String body, long timestamp) {
        this.body = body;
        this.timestamp = timestamp;
    }
}
