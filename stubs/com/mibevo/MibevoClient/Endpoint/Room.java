// Stands in for the missing video SDK: room moderation types, as moderation commands carry them.
package com.mibevo.MibevoClient.Endpoint;

public class Room {

    public enum RoomModerationType {
        MIBEVO_ROOMMODERATIONTYPE_SoftMute,
        MIBEVO_ROOMMODERATIONTYPE_HardMute
    }
}
