/*
 * Defines the wire messages for asset tracking and how each is built, serialized and parsed.
 * AssetUpdate carries identity strings, a position, an event type, a timestamp, battery and
 * control values, the current zone, and repeated Tag, tag-id, ZoneEvent and MapEvent entries;
 * AssetUpdateList wraps a sequence of updates. AllAssetRequest, AssetRequest and AssetRequestList
 * do the same for requests. Each message keeps its state in private fields changed by private
 * setters that its Builder calls after copyOnWrite. writeTo and getSerializedSize walk the fields
 * in the same ascending order and skip defaults, and MERGE_FROM_STREAM reads the same tags back.
 * Parsers, builders and merging all pass through dynamicMethod and an immutable per-type
 * DEFAULT_INSTANCE.
 */
package com.valrorio.meridian;

/**
 * Serves as a container for the message types, which are all static nested classes; it declares no
 * fields of its own, and types refer to one another only where one message nests another as a
 * repeated field.
 */
public final class trackProto {

  /**
   * The body is empty because no type below declares an extension, so the registry passed in is
   * left exactly as the caller gave it.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Read-only contract met by both AssetUpdate and AssetUpdate.Builder, so code that only reads
   * fields can accept either a finished message or a builder still being filled. Repeated fields
   * expose a list, a count and an indexed getter, and string fields also expose their UTF-8 bytes.
   */
  public interface AssetUpdateOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string mac = 1;</code>
     */
    java.lang.String getMac();
    /**
     * <code>string mac = 1;</code>
     */
    com.google.protobuf.ByteString
        getMacBytes();

    /**
     * <code>string id = 2;</code>
     */
    java.lang.String getId();
    /**
     * <code>string id = 2;</code>
     */
    com.google.protobuf.ByteString
        getIdBytes();

    /**
     * <code>string name = 3;</code>
     */
    java.lang.String getName();
    /**
     * <code>string name = 3;</code>
     */
    com.google.protobuf.ByteString
        getNameBytes();

    /**
     * <code>string location_id = 4;</code>
     */
    java.lang.String getLocationId();
    /**
     * <code>string location_id = 4;</code>
     */
    com.google.protobuf.ByteString
        getLocationIdBytes();

    /**
     * <code>string map_id = 5;</code>
     */
    java.lang.String getMapId();
    /**
     * <code>string map_id = 5;</code>
     */
    com.google.protobuf.ByteString
        getMapIdBytes();

    /**
     * <code>double x = 6;</code>
     */
    double getX();

    /**
     * <code>double y = 7;</code>
     */
    double getY();

    /**
     * <code>AssetUpdate.EventType event_type = 8;</code>
     */
    int getEventTypeValue();
    /**
     * <code>AssetUpdate.EventType event_type = 8;</code>
     */
    com.valrorio.meridian.trackProto.AssetUpdate.EventType getEventType();

    /**
     * <code>int64 timestamp = 9;</code>
     */
    long getTimestamp();

    /**
     * <code>string created = 10;</code>
     */
    java.lang.String getCreated();
    /**
     * <code>string created = 10;</code>
     */
    com.google.protobuf.ByteString
        getCreatedBytes();

    /**
     * <code>string modified = 11;</code>
     */
    java.lang.String getModified();
    /**
     * <code>string modified = 11;</code>
     */
    com.google.protobuf.ByteString
        getModifiedBytes();

    /**
     * <code>string external_id = 12;</code>
     */
    java.lang.String getExternalId();
    /**
     * <code>string external_id = 12;</code>
     */
    com.google.protobuf.ByteString
        getExternalIdBytes();

    /**
     * <code>string image_url = 13;</code>
     */
    java.lang.String getImageUrl();
    /**
     * <code>string image_url = 13;</code>
     */
    com.google.protobuf.ByteString
        getImageUrlBytes();

    /**
     * <code>double battery_level = 14;</code>
     */
    double getBatteryLevel();

    /**
     * <code>double control_x = 15;</code>
     */
    double getControlX();

    /**
     * <code>double control_y = 16;</code>
     */
    double getControlY();

    /**
     * <code>bool is_control_tag = 17;</code>
     */
    boolean getIsControlTag();

    /**
     * <code>int64 current_zone_id = 18;</code>
     */
    long getCurrentZoneId();

    /**
     * <code>repeated Tag tags = 19;</code>
     */
    java.util.List<com.valrorio.meridian.trackProto.Tag> 
        getTagsList();
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    com.valrorio.meridian.trackProto.Tag getTags(int index);
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    int getTagsCount();

    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    java.util.List<java.lang.String>
        getTagIdsList();
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    int getTagIdsCount();
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    java.lang.String getTagIds(int index);
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    com.google.protobuf.ByteString
        getTagIdsBytes(int index);

    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    java.util.List<com.valrorio.meridian.trackProto.ZoneEvent> 
        getZoneEventsList();
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    com.valrorio.meridian.trackProto.ZoneEvent getZoneEvents(int index);
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    int getZoneEventsCount();

    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    java.util.List<com.valrorio.meridian.trackProto.MapEvent> 
        getMapEventsList();
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    com.valrorio.meridian.trackProto.MapEvent getMapEvents(int index);
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    int getMapEventsCount();
  }
  /**
   * Message describing one asset update, with twenty-two numbered fields. Its setters are private
   * and driven by the nested Builder, its lists are frozen by MAKE_IMMUTABLE, and every output
   * path compares each scalar and string with its default before writing, so default values never
   * appear on the wire.
   */
  public  static final class AssetUpdate extends
      com.google.protobuf.GeneratedMessageLite<
          AssetUpdate, AssetUpdate.Builder> implements
      AssetUpdateOrBuilder {
    /**
     * Private, so instances come from NEW_MUTABLE_INSTANCE and the static DEFAULT_INSTANCE block.
     * Every string starts empty and every list starts as the shared empty list, which lets writeTo
     * and getSerializedSize call isEmpty and size with no null checks.
     */
    private AssetUpdate() {
      mac_ = "";
      id_ = "";
      name_ = "";
      locationId_ = "";
      mapId_ = "";
      created_ = "";
      modified_ = "";
      externalId_ = "";
      imageUrl_ = "";
      // emptyProtobufList hands back a shared list that cannot be modified, so the first add, set
      // or remove on any of these four fields goes through its ensure...Mutable helper, which
      // swaps in a private modifiable copy before changing anything.
      tags_ = emptyProtobufList();
      tagIds_ = emptyProtobufList();
      zoneEvents_ = emptyProtobufList();
      mapEvents_ = emptyProtobufList();
    }
    /**
     * Numeric event kinds for field 8. DELETE is number 0, which is also the field's default, so
     * an update whose type is DELETE is written with no event_type field at all and still reads
     * back as DELETE.
     */
    public enum EventType
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * <code>DELETE = 0;</code>
       */
      DELETE(0),
      /**
       * <code>UPDATE = 1;</code>
       */
      UPDATE(1),
      /**
       * Not a wire value. getEventType returns this constant when the stored number matches
       * neither DELETE nor UPDATE, for example after parsing a 2 sent by a peer that knows more
       * kinds.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>DELETE = 0;</code>
       */
      public static final int DELETE_VALUE = 0;
      /**
       * <code>UPDATE = 1;</code>
       */
      public static final int UPDATE_VALUE = 1;


      /**
       * Returns the number fixed in the constructor, for example 1 for UPDATE and -1 for
       * UNRECOGNIZED; setEventType stores this number rather than the constant itself.
       */
      public final int getNumber() {
        return value;
      }

      /**
       * Marked deprecated and delegates to forNumber. It takes an int, so it is unrelated to the
       * String-based Enum.valueOf, and it returns null instead of throwing when the number is
       * unknown.
       */
      @java.lang.Deprecated
      public static EventType valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Maps a wire number to its constant. 0 gives DELETE, 1 gives UPDATE, and any other value,
       * including -1, gives null, so callers must handle null; getEventType does so by
       * substituting UNRECOGNIZED.
       */
      public static EventType forNumber(int value) {
        switch (value) {
          case 0: return DELETE;
          case 1: return UPDATE;
          default: return null;
        }
      }

      /**
       * Exposes the number-to-constant lookup as an EnumLiteMap, the form the protobuf runtime
       * takes when it resolves enum numbers for this type.
       */
      public static com.google.protobuf.Internal.EnumLiteMap<EventType>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Anonymous map whose lookup forwards to forNumber, so it shares forNumber's null result for
       * unknown numbers.
       */
      private static final com.google.protobuf.Internal.EnumLiteMap<
          EventType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<EventType>() {
              public EventType findValueByNumber(int number) {
                return EventType.forNumber(number);
              }
            };

      /**
       * Wire number of the constant, fixed at construction and read by getNumber.
       */
      private final int value;

      private EventType(int value) {
        this.value = value;
      }
    }

    private int bitField0_;
    /**
     * Each field number also fixes the tag that writeTo emits. Field 1 with the length-delimited
     * wire type 2 gives tag (1 << 3) | 2 = 10, which is the case that MERGE_FROM_STREAM matches
     * for mac.
     */
    public static final int MAC_FIELD_NUMBER = 1;
    /**
     * Never null. The constructor, the null-checked setters, the stream parser and the visitor all
     * store a non-null String, and writeTo relies on that when it calls isEmpty.
     */
    private java.lang.String mac_;
    /**
     * <code>string mac = 1;</code>
     */
    public java.lang.String getMac() {
      // Returns the stored String itself. No decoding happens here because the value was already
      // decoded from UTF-8 when it was set or parsed.
      return mac_;
    }
    /**
     * <code>string mac = 1;</code>
     */
    public com.google.protobuf.ByteString
        getMacBytes() {
      // Encodes on every call, so each call allocates a fresh ByteString. A value such as abc
      // yields three bytes, and non-ASCII characters yield more bytes than characters.
      return com.google.protobuf.ByteString.copyFromUtf8(mac_);
    }
    /**
     * <code>string mac = 1;</code>
     */
    private void setMac(
        java.lang.String value) {
      // Rejects null before assignment so mac_ keeps its never-null rule. When called from the
      // Builder, copyOnWrite has already run by the time this throws, but the field value stays
      // unchanged.
      if (value == null) {
    throw new NullPointerException();
  }
  
      mac_ = value;
    }
    /**
     * <code>string mac = 1;</code>
     */
    private void clearMac() {
      
      // Copies the value from the immutable default instance, which the constructor set to an
      // empty string, so writeTo skips a cleared mac exactly like one that was never set.
      mac_ = getDefaultInstance().getMac();
    }
    /**
     * <code>string mac = 1;</code>
     */
    private void setMacBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Throws if the bytes are not valid UTF-8, so the stored String re-encodes to exactly the bytes
  // given. The check runs before the assignment, so invalid input leaves mac_ as it was.
  checkByteStringIsUtf8(value);
      // Decodes only after validation has passed, so no replacement characters can be substituted
      // here.
      mac_ = value.toStringUtf8();
    }

    /**
     * Field 2 follows the same pattern as mac: a never-null string, cleared from the default
     * instance and left off the wire while empty. Its tag is (2 << 3) | 2 = 18.
     */
    public static final int ID_FIELD_NUMBER = 2;
    private java.lang.String id_;
    /**
     * <code>string id = 2;</code>
     */
    public java.lang.String getId() {
      return id_;
    }
    /**
     * <code>string id = 2;</code>
     */
    public com.google.protobuf.ByteString
        getIdBytes() {
      // Like getMacBytes, builds a new UTF-8 ByteString from id_ on every call.
      return com.google.protobuf.ByteString.copyFromUtf8(id_);
    }
    /**
     * <code>string id = 2;</code>
     */
    private void setId(
        java.lang.String value) {
      // Null is refused here so that writeTo and getSerializedSize can call id_.isEmpty() without
      // a guard.
      if (value == null) {
    throw new NullPointerException();
  }
  
      id_ = value;
    }
    /**
     * <code>string id = 2;</code>
     */
    private void clearId() {
      
      // Resets through the default instance rather than a literal, so the cleared value always
      // matches what a freshly constructed message holds.
      id_ = getDefaultInstance().getId();
    }
    /**
     * <code>string id = 2;</code>
     */
    private void setIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Validation comes before decoding, so malformed byte input raises an exception and never
  // reaches id_.
  checkByteStringIsUtf8(value);
      id_ = value.toStringUtf8();
    }

    /**
     * Field 3 is written with tag (3 << 3) | 2 = 26.
     */
    public static final int NAME_FIELD_NUMBER = 3;
    private java.lang.String name_;
    /**
     * <code>string name = 3;</code>
     */
    public java.lang.String getName() {
      return name_;
    }
    /**
     * <code>string name = 3;</code>
     */
    public com.google.protobuf.ByteString
        getNameBytes() {
      // Encodes the current name_ to UTF-8 on each call; the stored form is the String.
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>string name = 3;</code>
     */
    private void setName(
        java.lang.String value) {
      // Null check first, so a missing argument fails here instead of later inside serialization.
      if (value == null) {
    throw new NullPointerException();
  }
  
      name_ = value;
    }
    /**
     * <code>string name = 3;</code>
     */
    private void clearName() {
      
      // After this, getName returns the same value as a new message and field 3 disappears from
      // the output.
      name_ = getDefaultInstance().getName();
    }
    /**
     * <code>string name = 3;</code>
     */
    private void setNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 throws before name_ is touched.
  checkByteStringIsUtf8(value);
      name_ = value.toStringUtf8();
    }

    /**
     * Field 4, tag 34. Beyond UTF-8 validity when set from bytes, nothing here checks the content.
     */
    public static final int LOCATION_ID_FIELD_NUMBER = 4;
    private java.lang.String locationId_;
    /**
     * <code>string location_id = 4;</code>
     */
    public java.lang.String getLocationId() {
      return locationId_;
    }
    /**
     * <code>string location_id = 4;</code>
     */
    public com.google.protobuf.ByteString
        getLocationIdBytes() {
      // Re-encodes locationId_ on every call, so callers that need the bytes repeatedly can keep
      // the returned ByteString.
      return com.google.protobuf.ByteString.copyFromUtf8(locationId_);
    }
    /**
     * <code>string location_id = 4;</code>
     */
    private void setLocationId(
        java.lang.String value) {
      // Refuses null so the never-null rule holds for every string field.
      if (value == null) {
    throw new NullPointerException();
  }
  
      locationId_ = value;
    }
    /**
     * <code>string location_id = 4;</code>
     */
    private void clearLocationId() {
      
      // Restores the default instance's value, after which writeTo omits field 4.
      locationId_ = getDefaultInstance().getLocationId();
    }
    /**
     * <code>string location_id = 4;</code>
     */
    private void setLocationIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Validation runs first, so locationId_ is left intact when the bytes are not valid UTF-8.
  checkByteStringIsUtf8(value);
      locationId_ = value.toStringUtf8();
    }

    /**
     * Field 5 is written with tag (5 << 3) | 2 = 42. AssetUpdate's map_id and MapEvent's map_id
     * are separate fields in different messages despite sharing a name.
     */
    public static final int MAP_ID_FIELD_NUMBER = 5;
    private java.lang.String mapId_;
    /**
     * <code>string map_id = 5;</code>
     */
    public java.lang.String getMapId() {
      return mapId_;
    }
    /**
     * <code>string map_id = 5;</code>
     */
    public com.google.protobuf.ByteString
        getMapIdBytes() {
      // Produces a fresh UTF-8 copy of mapId_ per call.
      return com.google.protobuf.ByteString.copyFromUtf8(mapId_);
    }
    /**
     * <code>string map_id = 5;</code>
     */
    private void setMapId(
        java.lang.String value) {
      // Null is refused before assignment.
      if (value == null) {
    throw new NullPointerException();
  }
  
      mapId_ = value;
    }
    /**
     * <code>string map_id = 5;</code>
     */
    private void clearMapId() {
      
      // Cleared through the default instance, which leaves the field equal to its default and off
      // the wire.
      mapId_ = getDefaultInstance().getMapId();
    }
    /**
     * <code>string map_id = 5;</code>
     */
    private void setMapIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Throws on malformed UTF-8 before the field changes.
  checkByteStringIsUtf8(value);
      mapId_ = value.toStringUtf8();
    }

    /**
     * Field 6 is a double sent with the fixed 64-bit wire type 1, so its tag is (6 << 3) | 1 = 49
     * and every non-zero value costs exactly 9 bytes on the wire.
     */
    public static final int X_FIELD_NUMBER = 6;
    /**
     * Defaults to 0.0, and 0.0 also means "not set": writeTo omits the field whenever x_ equals
     * zero.
     */
    private double x_;
    /**
     * <code>double x = 6;</code>
     */
    public double getX() {
      return x_;
    }
    /**
     * <code>double x = 6;</code>
     */
    private void setX(double value) {
      
      // Accepts any double, including NaN and infinities, with no range check. NaN compares
      // unequal to zero and is therefore written.
      x_ = value;
    }
    /**
     * <code>double x = 6;</code>
     */
    private void clearX() {
      
      // Setting 0D drops the field from the serialized form, so a reader cannot tell a cleared x
      // from an x of exactly zero.
      x_ = 0D;
    }

    /**
     * Field 7, tag 57, mirrors x in encoding and default handling.
     */
    public static final int Y_FIELD_NUMBER = 7;
    private double y_;
    /**
     * <code>double y = 7;</code>
     */
    public double getY() {
      return y_;
    }
    /**
     * <code>double y = 7;</code>
     */
    private void setY(double value) {
      
      // Any double is stored as given; only zero is treated as absent on the wire.
      y_ = value;
    }
    /**
     * <code>double y = 7;</code>
     */
    private void clearY() {
      
      y_ = 0D;
    }

    /**
     * Field 8 is an enum sent as a varint, with tag (8 << 3) | 0 = 64.
     */
    public static final int EVENT_TYPE_FIELD_NUMBER = 8;
    /**
     * Stores the raw number rather than an EventType, so a number unknown to this code survives
     * parsing and is written back out unchanged.
     */
    private int eventType_;
    /**
     * <code>AssetUpdate.EventType event_type = 8;</code>
     */
    public int getEventTypeValue() {
      // Returns the raw stored number, which may lie outside the constants, for example 5 after
      // parsing input from a sender with more kinds.
      return eventType_;
    }
    /**
     * <code>AssetUpdate.EventType event_type = 8;</code>
     */
    public com.valrorio.meridian.trackProto.AssetUpdate.EventType getEventType() {
      // forNumber yields null for an unknown number; the next line turns that into UNRECOGNIZED,
      // so this getter never returns null.
      com.valrorio.meridian.trackProto.AssetUpdate.EventType result = com.valrorio.meridian.trackProto.AssetUpdate.EventType.forNumber(eventType_);
      // Example: an eventType_ of 1 returns UPDATE, while an eventType_ of 5 returns UNRECOGNIZED
      // and getEventTypeValue still reports 5.
      return result == null ? com.valrorio.meridian.trackProto.AssetUpdate.EventType.UNRECOGNIZED : result;
    }
    /**
     * <code>AssetUpdate.EventType event_type = 8;</code>
     */
    private void setEventTypeValue(int value) {
        // Stores any int without checking it against the enum, so setEventTypeValue(7) is accepted
        // and later written as varint 7.
        eventType_ = value;
    }
    /**
     * <code>AssetUpdate.EventType event_type = 8;</code>
     */
    private void setEventType(com.valrorio.meridian.trackProto.AssetUpdate.EventType value) {
      // Null is refused so that a missing argument fails here, before getNumber is called on it.
      if (value == null) {
    throw new NullPointerException();
  }
  
      // Stores the constant's number, for example 1 for UPDATE, so eventType_ stays the single
      // value behind both getters.
      eventType_ = value.getNumber();
    }
    /**
     * <code>AssetUpdate.EventType event_type = 8;</code>
     */
    private void clearEventType() {
      
      // 0 is DELETE's number, so clearing the field and setting it to DELETE produce identical
      // state and identical bytes.
      eventType_ = 0;
    }

    /**
     * Field 9, tag 72, is a signed varint. Negative values are legal but are written as ten bytes
     * because int64 varints sign-extend.
     */
    public static final int TIMESTAMP_FIELD_NUMBER = 9;
    /**
     * Zero means unset and is omitted from the output, so a timestamp of exactly 0 cannot be told
     * apart from a missing one.
     */
    private long timestamp_;
    /**
     * <code>int64 timestamp = 9;</code>
     */
    public long getTimestamp() {
      return timestamp_;
    }
    /**
     * <code>int64 timestamp = 9;</code>
     */
    private void setTimestamp(long value) {
      
      // Stores the value unchanged; no clock or unit conversion is applied.
      timestamp_ = value;
    }
    /**
     * <code>int64 timestamp = 9;</code>
     */
    private void clearTimestamp() {
      
      timestamp_ = 0L;
    }

    /**
     * Fields 10 and 11 carry strings with tags 82 and 90. They are stored as plain strings and no
     * date format is parsed or checked.
     */
    public static final int CREATED_FIELD_NUMBER = 10;
    private java.lang.String created_;
    /**
     * <code>string created = 10;</code>
     */
    public java.lang.String getCreated() {
      return created_;
    }
    /**
     * <code>string created = 10;</code>
     */
    public com.google.protobuf.ByteString
        getCreatedBytes() {
      // Encodes created_ to a new ByteString on each call.
      return com.google.protobuf.ByteString.copyFromUtf8(created_);
    }
    /**
     * <code>string created = 10;</code>
     */
    private void setCreated(
        java.lang.String value) {
      // Refuses null, keeping isEmpty safe in writeTo.
      if (value == null) {
    throw new NullPointerException();
  }
  
      created_ = value;
    }
    /**
     * <code>string created = 10;</code>
     */
    private void clearCreated() {
      
      // Restores the default instance's value; writeTo then omits field 10.
      created_ = getDefaultInstance().getCreated();
    }
    /**
     * <code>string created = 10;</code>
     */
    private void setCreatedBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 is rejected before created_ changes.
  checkByteStringIsUtf8(value);
      created_ = value.toStringUtf8();
    }

    public static final int MODIFIED_FIELD_NUMBER = 11;
    private java.lang.String modified_;
    /**
     * <code>string modified = 11;</code>
     */
    public java.lang.String getModified() {
      return modified_;
    }
    /**
     * <code>string modified = 11;</code>
     */
    public com.google.protobuf.ByteString
        getModifiedBytes() {
      // Encodes modified_ to a new ByteString per call.
      return com.google.protobuf.ByteString.copyFromUtf8(modified_);
    }
    /**
     * <code>string modified = 11;</code>
     */
    private void setModified(
        java.lang.String value) {
      // Null is rejected before assignment.
      if (value == null) {
    throw new NullPointerException();
  }
  
      modified_ = value;
    }
    /**
     * <code>string modified = 11;</code>
     */
    private void clearModified() {
      
      // After clearing, field 11 is omitted on output.
      modified_ = getDefaultInstance().getModified();
    }
    /**
     * <code>string modified = 11;</code>
     */
    private void setModifiedBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Validates before decoding so malformed input leaves modified_ unchanged.
  checkByteStringIsUtf8(value);
      modified_ = value.toStringUtf8();
    }

    /**
     * Field 12 is written with tag (12 << 3) | 2 = 98.
     */
    public static final int EXTERNAL_ID_FIELD_NUMBER = 12;
    private java.lang.String externalId_;
    /**
     * <code>string external_id = 12;</code>
     */
    public java.lang.String getExternalId() {
      return externalId_;
    }
    /**
     * <code>string external_id = 12;</code>
     */
    public com.google.protobuf.ByteString
        getExternalIdBytes() {
      // Fresh UTF-8 encoding of externalId_ on each call.
      return com.google.protobuf.ByteString.copyFromUtf8(externalId_);
    }
    /**
     * <code>string external_id = 12;</code>
     */
    private void setExternalId(
        java.lang.String value) {
      // Null is refused so the field is always safe to test with isEmpty.
      if (value == null) {
    throw new NullPointerException();
  }
  
      externalId_ = value;
    }
    /**
     * <code>string external_id = 12;</code>
     */
    private void clearExternalId() {
      
      // Clearing sets the default instance's value, which drops field 12 from the output.
      externalId_ = getDefaultInstance().getExternalId();
    }
    /**
     * <code>string external_id = 12;</code>
     */
    private void setExternalIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Throws for malformed UTF-8 before assignment.
  checkByteStringIsUtf8(value);
      externalId_ = value.toStringUtf8();
    }

    /**
     * Field 13, tag 106. The stored string is not checked for URL syntax, only for UTF-8 when it
     * is set from bytes.
     */
    public static final int IMAGE_URL_FIELD_NUMBER = 13;
    private java.lang.String imageUrl_;
    /**
     * <code>string image_url = 13;</code>
     */
    public java.lang.String getImageUrl() {
      return imageUrl_;
    }
    /**
     * <code>string image_url = 13;</code>
     */
    public com.google.protobuf.ByteString
        getImageUrlBytes() {
      // Produces a new UTF-8 ByteString of imageUrl_ per call.
      return com.google.protobuf.ByteString.copyFromUtf8(imageUrl_);
    }
    /**
     * <code>string image_url = 13;</code>
     */
    private void setImageUrl(
        java.lang.String value) {
      // Null is rejected before imageUrl_ changes.
      if (value == null) {
    throw new NullPointerException();
  }
  
      imageUrl_ = value;
    }
    /**
     * <code>string image_url = 13;</code>
     */
    private void clearImageUrl() {
      
      // Restores the default instance's value; writeTo then skips field 13.
      imageUrl_ = getDefaultInstance().getImageUrl();
    }
    /**
     * <code>string image_url = 13;</code>
     */
    private void setImageUrlBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Validation precedes decoding, so bad bytes never reach imageUrl_.
  checkByteStringIsUtf8(value);
      imageUrl_ = value.toStringUtf8();
    }

    /**
     * Field 14 is a double with tag (14 << 3) | 1 = 113 and costs 9 bytes when non-zero.
     */
    public static final int BATTERY_LEVEL_FIELD_NUMBER = 14;
    /**
     * No range is enforced: any double is stored and serialized as given, and only 0.0 is left off
     * the wire.
     */
    private double batteryLevel_;
    /**
     * <code>double battery_level = 14;</code>
     */
    public double getBatteryLevel() {
      return batteryLevel_;
    }
    /**
     * <code>double battery_level = 14;</code>
     */
    private void setBatteryLevel(double value) {
      
      batteryLevel_ = value;
    }
    /**
     * <code>double battery_level = 14;</code>
     */
    private void clearBatteryLevel() {
      
      // A cleared value and a genuine 0.0 produce the same bytes and the same getter result.
      batteryLevel_ = 0D;
    }

    /**
     * Field 15 is the last field whose tag, (15 << 3) | 1 = 121, fits in one varint byte, so a
     * non-zero control_x costs 9 bytes.
     */
    public static final int CONTROL_X_FIELD_NUMBER = 15;
    private double controlX_;
    /**
     * <code>double control_x = 15;</code>
     */
    public double getControlX() {
      return controlX_;
    }
    /**
     * <code>double control_x = 15;</code>
     */
    private void setControlX(double value) {
      
      controlX_ = value;
    }
    /**
     * <code>double control_x = 15;</code>
     */
    private void clearControlX() {
      
      // Resetting to 0D removes field 15 from the output.
      controlX_ = 0D;
    }

    /**
     * Field 16's tag, (16 << 3) | 1 = 129, needs two varint bytes, so a non-zero control_y costs
     * 10 bytes instead of 9.
     */
    public static final int CONTROL_Y_FIELD_NUMBER = 16;
    private double controlY_;
    /**
     * <code>double control_y = 16;</code>
     */
    public double getControlY() {
      return controlY_;
    }
    /**
     * <code>double control_y = 16;</code>
     */
    private void setControlY(double value) {
      
      controlY_ = value;
    }
    /**
     * <code>double control_y = 16;</code>
     */
    private void clearControlY() {
      
      // Resetting to 0D removes field 16 from the output.
      controlY_ = 0D;
    }

    /**
     * Field 17 is a bool sent as a varint with tag (17 << 3) | 0 = 136: two bytes of tag plus one
     * byte of value.
     */
    public static final int IS_CONTROL_TAG_FIELD_NUMBER = 17;
    /**
     * false is both the default and the unset state, so only true ever reaches the wire.
     */
    private boolean isControlTag_;
    /**
     * <code>bool is_control_tag = 17;</code>
     */
    public boolean getIsControlTag() {
      return isControlTag_;
    }
    /**
     * <code>bool is_control_tag = 17;</code>
     */
    private void setIsControlTag(boolean value) {
      
      isControlTag_ = value;
    }
    /**
     * <code>bool is_control_tag = 17;</code>
     */
    private void clearIsControlTag() {
      
      // Restores false, which writeTo does not write.
      isControlTag_ = false;
    }

    /**
     * Field 18, tag 144, is declared int64. ZoneEvent's zone_id is declared uint64; both are held
     * in a Java long, and both encode a given long to the same varint bytes.
     */
    public static final int CURRENT_ZONE_ID_FIELD_NUMBER = 18;
    /**
     * Zero means unset, so a zone id of 0 is never serialized.
     */
    private long currentZoneId_;
    /**
     * <code>int64 current_zone_id = 18;</code>
     */
    public long getCurrentZoneId() {
      return currentZoneId_;
    }
    /**
     * <code>int64 current_zone_id = 18;</code>
     */
    private void setCurrentZoneId(long value) {
      
      currentZoneId_ = value;
    }
    /**
     * <code>int64 current_zone_id = 18;</code>
     */
    private void clearCurrentZoneId() {
      
      currentZoneId_ = 0L;
    }

    /**
     * Field 19 repeats Tag messages. Each element is written as its own length-delimited entry
     * with tag (19 << 3) | 2 = 154, and order is kept.
     */
    public static final int TAGS_FIELD_NUMBER = 19;
    /**
     * Holds the shared empty list until the first change, then a private copy, and is frozen again
     * by MAKE_IMMUTABLE.
     */
    private com.google.protobuf.Internal.ProtobufList<com.valrorio.meridian.trackProto.Tag> tags_;
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    public java.util.List<com.valrorio.meridian.trackProto.Tag> getTagsList() {
      // Returns the internal list object, not a copy. Once MAKE_IMMUTABLE has run, attempts to
      // modify it throw; the Builder wraps it in an unmodifiable view before handing it out.
      return tags_;
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    public java.util.List<? extends com.valrorio.meridian.trackProto.TagOrBuilder> getTagsOrBuilderList(
        ) {
      // Same list object as getTagsList, typed with a wildcard so it can be passed where
      // TagOrBuilder views are expected.
      return tags_;
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    public int getTagsCount() {
      // Size of the current list: 0 for a new or cleared message.
      return tags_.size();
    }/**
     * <code>repeated Tag tags = 19;</code>
     */
    public com.valrorio.meridian.trackProto.Tag getTags(int index) {
      // Delegates to List.get, so an index outside 0 to count - 1 throws
      // IndexOutOfBoundsException.
      return tags_.get(index);
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    public com.valrorio.meridian.trackProto.TagOrBuilder getTagsOrBuilder(
        int index) {
      return tags_.get(index);
    }
    /**
     * Copy-on-first-write guard called by every tag mutator except clearTags. The shared empty
     * list and any frozen list report not modifiable, and mutableCopy replaces the field with a
     * private copy. Without this call the next set, add or remove would throw on a frozen list.
     */
    private void ensureTagsMutable() {
      if (!tags_.isModifiable()) {
        tags_ = mutableCopy(tags_);
       }
    }

    /**
     * <code>repeated Tag tags = 19;</code>
     */
    private void setTags(
        int index, com.valrorio.meridian.trackProto.Tag value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // The null check above runs first, so a rejected value never triggers the copy.
  ensureTagsMutable();
      // Replaces an existing element. The index must already exist, 0 to count - 1; this never
      // appends.
      tags_.set(index, value);
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    private void setTags(
        int index, com.valrorio.meridian.trackProto.Tag.Builder builderForValue) {
      ensureTagsMutable();
      // The builder is built at this moment, so later changes to builderForValue do not reach the
      // stored element. A null builderForValue fails with NullPointerException when build is
      // called.
      tags_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    private void addTags(com.valrorio.meridian.trackProto.Tag value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureTagsMutable();
      // Appends at the end, so tags appear on the wire in the order they were added.
      tags_.add(value);
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    private void addTags(
        int index, com.valrorio.meridian.trackProto.Tag value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureTagsMutable();
      // Inserts and shifts later elements right. The index may equal the current count, which
      // appends.
      tags_.add(index, value);
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    private void addTags(
        com.valrorio.meridian.trackProto.Tag.Builder builderForValue) {
      ensureTagsMutable();
      // Stores a snapshot built from the builder, appended after the existing tags.
      tags_.add(builderForValue.build());
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    private void addTags(
        int index, com.valrorio.meridian.trackProto.Tag.Builder builderForValue) {
      ensureTagsMutable();
      // Builds the element, then inserts it at index, shifting later tags right.
      tags_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    private void addAllTags(
        java.lang.Iterable<? extends com.valrorio.meridian.trackProto.Tag> values) {
      ensureTagsMutable();
      // AbstractMessageLite.addAll appends the elements in iteration order and throws
      // NullPointerException when it meets a null element.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, tags_);
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    private void clearTags() {
      // Replaces the field with the shared empty list instead of clearing in place, so a list
      // object obtained earlier from getTagsList keeps its old elements.
      tags_ = emptyProtobufList();
    }
    /**
     * <code>repeated Tag tags = 19;</code>
     */
    private void removeTags(int index) {
      ensureTagsMutable();
      // Removes by position and shifts later elements left; an index outside 0 to count - 1
      // throws.
      tags_.remove(index);
    }

    /**
     * Field 20 repeats plain strings with tag (20 << 3) | 2 = 162, a tag that needs two varint
     * bytes. Strings cannot be packed, so each element carries its own tag.
     */
    public static final int TAG_IDS_FIELD_NUMBER = 20;
    /**
     * Same life cycle as tags_: shared empty list first, a private copy on first write, frozen by
     * MAKE_IMMUTABLE.
     */
    private com.google.protobuf.Internal.ProtobufList<java.lang.String> tagIds_;
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    public java.util.List<java.lang.String>
        getTagIdsList() {
      // Returns the internal list directly; its elements are already-decoded Java strings.
      return tagIds_;
    }
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    public int getTagIdsCount() {
      return tagIds_.size();
    }
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    public java.lang.String getTagIds(int index) {
      // Index bounds are enforced by List.get, which throws IndexOutOfBoundsException.
      return tagIds_.get(index);
    }
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    public com.google.protobuf.ByteString
        getTagIdsBytes(int index) {
      // Encodes the indexed string to UTF-8 on each call; the list stores Strings, not bytes.
      return com.google.protobuf.ByteString.copyFromUtf8(
          tagIds_.get(index));
    }
    /**
     * Guard called by every tag-id mutator except clearTagIds; see ensureTagsMutable for why the
     * copy is needed.
     */
    private void ensureTagIdsMutable() {
      if (!tagIds_.isModifiable()) {
        tagIds_ = mutableCopy(tagIds_);
       }
    }

    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    private void setTagIds(
        int index, java.lang.String value) {
      // Null elements are refused, since writeTo and the size loop would fail on them.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureTagIdsMutable();
      // Overwrites an existing position only; it does not grow the list.
      tagIds_.set(index, value);
    }
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    private void addTagIds(
        java.lang.String value) {
      // Null is refused before the list is copied.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureTagIdsMutable();
      // Appends, so tag ids keep their insertion order on the wire.
      tagIds_.add(value);
    }
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    private void addAllTagIds(
        java.lang.Iterable<java.lang.String> values) {
      ensureTagIdsMutable();
      // Null elements in values make AbstractMessageLite.addAll throw NullPointerException.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, tagIds_);
    }
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    private void clearTagIds() {
      // Installs the shared empty list; an earlier list reference keeps its contents.
      tagIds_ = emptyProtobufList();
    }
    /**
     * <code>repeated string tag_ids = 20;</code>
     */
    private void addTagIdsBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // UTF-8 validation runs before ensureTagIdsMutable, so invalid bytes throw without copying the
  // list or adding anything.
  checkByteStringIsUtf8(value);
      ensureTagIdsMutable();
      // Stores the decoded String, matching how addTagIds stores values.
      tagIds_.add(value.toStringUtf8());
    }

    /**
     * Field 21 repeats ZoneEvent messages under tag (21 << 3) | 2 = 170, each element a separate
     * length-delimited entry.
     */
    public static final int ZONE_EVENTS_FIELD_NUMBER = 21;
    /**
     * Starts as the shared empty list and is copied on first write by ensureZoneEventsMutable.
     */
    private com.google.protobuf.Internal.ProtobufList<com.valrorio.meridian.trackProto.ZoneEvent> zoneEvents_;
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    public java.util.List<com.valrorio.meridian.trackProto.ZoneEvent> getZoneEventsList() {
      // Returns the internal list, not a copy.
      return zoneEvents_;
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    public java.util.List<? extends com.valrorio.meridian.trackProto.ZoneEventOrBuilder> getZoneEventsOrBuilderList(
        ) {
      // Same object as getZoneEventsList under a wildcard type.
      return zoneEvents_;
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    public int getZoneEventsCount() {
      return zoneEvents_.size();
    }/**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    public com.valrorio.meridian.trackProto.ZoneEvent getZoneEvents(int index) {
      // Out-of-range indexes throw IndexOutOfBoundsException from List.get.
      return zoneEvents_.get(index);
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    public com.valrorio.meridian.trackProto.ZoneEventOrBuilder getZoneEventsOrBuilder(
        int index) {
      return zoneEvents_.get(index);
    }
    /**
     * Guard for the zone-event mutators; without it the first change after construction, clearing
     * or freezing would throw because the list is not modifiable.
     */
    private void ensureZoneEventsMutable() {
      if (!zoneEvents_.isModifiable()) {
        zoneEvents_ = mutableCopy(zoneEvents_);
       }
    }

    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    private void setZoneEvents(
        int index, com.valrorio.meridian.trackProto.ZoneEvent value) {
      // Null is rejected before any copying happens.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureZoneEventsMutable();
      // Replaces an existing element; the index must already exist.
      zoneEvents_.set(index, value);
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    private void setZoneEvents(
        int index, com.valrorio.meridian.trackProto.ZoneEvent.Builder builderForValue) {
      ensureZoneEventsMutable();
      // Builds the ZoneEvent now, so later edits to the builder are not seen.
      zoneEvents_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    private void addZoneEvents(com.valrorio.meridian.trackProto.ZoneEvent value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureZoneEventsMutable();
      // Appends in call order, which is also the order on the wire.
      zoneEvents_.add(value);
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    private void addZoneEvents(
        int index, com.valrorio.meridian.trackProto.ZoneEvent value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureZoneEventsMutable();
      // Inserts at index, shifting later events right; index equal to the count appends.
      zoneEvents_.add(index, value);
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    private void addZoneEvents(
        com.valrorio.meridian.trackProto.ZoneEvent.Builder builderForValue) {
      ensureZoneEventsMutable();
      // Appends a snapshot built from the builder.
      zoneEvents_.add(builderForValue.build());
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    private void addZoneEvents(
        int index, com.valrorio.meridian.trackProto.ZoneEvent.Builder builderForValue) {
      ensureZoneEventsMutable();
      // Builds the event, then inserts it at index.
      zoneEvents_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    private void addAllZoneEvents(
        java.lang.Iterable<? extends com.valrorio.meridian.trackProto.ZoneEvent> values) {
      ensureZoneEventsMutable();
      // Null elements make addAll throw NullPointerException.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, zoneEvents_);
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    private void clearZoneEvents() {
      // Swaps in the shared empty list rather than emptying the current list object.
      zoneEvents_ = emptyProtobufList();
    }
    /**
     * <code>repeated ZoneEvent zone_events = 21;</code>
     */
    private void removeZoneEvents(int index) {
      ensureZoneEventsMutable();
      // Removes by position; later elements shift left.
      zoneEvents_.remove(index);
    }

    /**
     * Field 22 repeats MapEvent messages under tag (22 << 3) | 2 = 178.
     */
    public static final int MAP_EVENTS_FIELD_NUMBER = 22;
    /**
     * Follows the same copy-on-first-write and freeze cycle as the other repeated fields.
     */
    private com.google.protobuf.Internal.ProtobufList<com.valrorio.meridian.trackProto.MapEvent> mapEvents_;
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    public java.util.List<com.valrorio.meridian.trackProto.MapEvent> getMapEventsList() {
      // Returns the internal list object directly.
      return mapEvents_;
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    public java.util.List<? extends com.valrorio.meridian.trackProto.MapEventOrBuilder> getMapEventsOrBuilderList(
        ) {
      return mapEvents_;
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    public int getMapEventsCount() {
      return mapEvents_.size();
    }/**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    public com.valrorio.meridian.trackProto.MapEvent getMapEvents(int index) {
      // Index checks come from List.get.
      return mapEvents_.get(index);
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    public com.valrorio.meridian.trackProto.MapEventOrBuilder getMapEventsOrBuilder(
        int index) {
      return mapEvents_.get(index);
    }
    /**
     * Guard for the map-event mutators; it replaces a shared or frozen list with a modifiable copy
     * before any change.
     */
    private void ensureMapEventsMutable() {
      if (!mapEvents_.isModifiable()) {
        mapEvents_ = mutableCopy(mapEvents_);
       }
    }

    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    private void setMapEvents(
        int index, com.valrorio.meridian.trackProto.MapEvent value) {
      // Null values are refused before the list is touched.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureMapEventsMutable();
      // Overwrites an existing position only.
      mapEvents_.set(index, value);
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    private void setMapEvents(
        int index, com.valrorio.meridian.trackProto.MapEvent.Builder builderForValue) {
      ensureMapEventsMutable();
      // Builds the MapEvent at call time and stores that snapshot.
      mapEvents_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    private void addMapEvents(com.valrorio.meridian.trackProto.MapEvent value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureMapEventsMutable();
      // Appends, keeping insertion order for serialization.
      mapEvents_.add(value);
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    private void addMapEvents(
        int index, com.valrorio.meridian.trackProto.MapEvent value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureMapEventsMutable();
      // Inserts at index, shifting later events right.
      mapEvents_.add(index, value);
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    private void addMapEvents(
        com.valrorio.meridian.trackProto.MapEvent.Builder builderForValue) {
      ensureMapEventsMutable();
      // Appends a snapshot of the builder's current state.
      mapEvents_.add(builderForValue.build());
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    private void addMapEvents(
        int index, com.valrorio.meridian.trackProto.MapEvent.Builder builderForValue) {
      ensureMapEventsMutable();
      // Builds first, then inserts at index.
      mapEvents_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    private void addAllMapEvents(
        java.lang.Iterable<? extends com.valrorio.meridian.trackProto.MapEvent> values) {
      ensureMapEventsMutable();
      // Null elements in values cause a NullPointerException.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, mapEvents_);
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    private void clearMapEvents() {
      // Installs the shared empty list; the next mutation copies it again.
      mapEvents_ = emptyProtobufList();
    }
    /**
     * <code>repeated MapEvent map_events = 22;</code>
     */
    private void removeMapEvents(int index) {
      ensureMapEventsMutable();
      // Removes by position with later elements shifting left.
      mapEvents_.remove(index);
    }

    /**
     * Writes set fields in ascending field-number order, skipping every scalar or string equal to
     * its default and every empty list. writeMessage on an enclosing message emits a length prefix
     * taken from getSerializedSize before calling this, so any change here must be mirrored there
     * or the prefix and the bytes disagree.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Empty strings are not written; since the parser leaves absent fields at their empty
      // default, an empty mac still reads back as empty.
      if (!mac_.isEmpty()) {
        output.writeString(1, getMac());
      }
      if (!id_.isEmpty()) {
        output.writeString(2, getId());
      }
      if (!name_.isEmpty()) {
        output.writeString(3, getName());
      }
      if (!locationId_.isEmpty()) {
        output.writeString(4, getLocationId());
      }
      if (!mapId_.isEmpty()) {
        output.writeString(5, getMapId());
      }
      // Numeric comparison, so both 0.0 and -0.0 count as default and are skipped (-0.0 != 0D is
      // false), while NaN compares unequal and is written.
      if (x_ != 0D) {
        output.writeDouble(6, x_);
      }
      if (y_ != 0D) {
        output.writeDouble(7, y_);
      }
      // Compares against DELETE's number, 0; any other stored number, including one outside the
      // enum, is written as a varint.
      if (eventType_ != EventType.DELETE.getNumber()) {
        output.writeEnum(8, eventType_);
      }
      // A negative timestamp is written as a ten-byte varint.
      if (timestamp_ != 0L) {
        output.writeInt64(9, timestamp_);
      }
      if (!created_.isEmpty()) {
        output.writeString(10, getCreated());
      }
      if (!modified_.isEmpty()) {
        output.writeString(11, getModified());
      }
      if (!externalId_.isEmpty()) {
        output.writeString(12, getExternalId());
      }
      if (!imageUrl_.isEmpty()) {
        output.writeString(13, getImageUrl());
      }
      if (batteryLevel_ != 0D) {
        output.writeDouble(14, batteryLevel_);
      }
      if (controlX_ != 0D) {
        output.writeDouble(15, controlX_);
      }
      if (controlY_ != 0D) {
        output.writeDouble(16, controlY_);
      }
      // Only true is written, as field 17 with value 1.
      if (isControlTag_) {
        output.writeBool(17, isControlTag_);
      }
      // Field 18 is written only for non-zero ids.
      if (currentZoneId_ != 0L) {
        output.writeInt64(18, currentZoneId_);
      }
      // Each tag is a nested message: writeMessage writes tag 154, the element's serialized size
      // and then its bytes. An empty list writes nothing.
      for (int i = 0; i < tags_.size(); i++) {
        output.writeMessage(19, tags_.get(i));
      }
      // One tag-plus-string entry per element, in list order. An empty-string element is still
      // written, unlike the singular string fields.
      for (int i = 0; i < tagIds_.size(); i++) {
        output.writeString(20, tagIds_.get(i));
      }
      // Zone events are written in list order, each length-prefixed.
      for (int i = 0; i < zoneEvents_.size(); i++) {
        output.writeMessage(21, zoneEvents_.get(i));
      }
      // Map events are written last, matching their field number 22.
      for (int i = 0; i < mapEvents_.size(); i++) {
        output.writeMessage(22, mapEvents_.get(i));
      }
    }

    /**
     * Computes the exact byte count writeTo will produce by mirroring its conditions field by
     * field, then caches it.
     */
    public int getSerializedSize() {
      // memoizedSerializedSize holds -1 until the first computation; after that the cached value
      // is returned, so it matches the bytes only while the fields are unchanged since it was
      // cached.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // Starts from zero: a message with every field at its default serializes to no bytes.
      size = 0;
      if (!mac_.isEmpty()) {
        // computeStringSize counts the tag, the length varint and the UTF-8 bytes: a 17-character
        // ASCII mac costs 1 + 1 + 17 = 19 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getMac());
      }
      if (!id_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getId());
      }
      if (!name_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getName());
      }
      if (!locationId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getLocationId());
      }
      if (!mapId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getMapId());
      }
      if (x_ != 0D) {
        // A non-zero double costs its tag plus a fixed 8 bytes, 9 bytes in all for field 6.
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(6, x_);
      }
      if (y_ != 0D) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(7, y_);
      }
      if (eventType_ != EventType.DELETE.getNumber()) {
        // computeEnumSize encodes the raw number as a varint: UPDATE (1) costs 1 tag byte plus 1
        // value byte.
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(8, eventType_);
      }
      if (timestamp_ != 0L) {
        // Varint length depends on magnitude: a value of 300 takes 2 bytes plus 1 tag byte, while
        // any negative value takes 10 bytes plus the tag.
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(9, timestamp_);
      }
      if (!created_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(10, getCreated());
      }
      if (!modified_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(11, getModified());
      }
      if (!externalId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(12, getExternalId());
      }
      if (!imageUrl_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(13, getImageUrl());
      }
      if (batteryLevel_ != 0D) {
        // Field 14's tag 113 is one byte, so a non-zero battery level adds 9.
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(14, batteryLevel_);
      }
      if (controlX_ != 0D) {
        // Field 15 still has a one-byte tag, 121, so this adds 9.
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(15, controlX_);
      }
      if (controlY_ != 0D) {
        // From field 16 on, tags need two bytes: 129 encodes as two varint bytes, so this adds 10
        // rather than 9.
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(16, controlY_);
      }
      if (isControlTag_) {
        // Field 17 adds 2 tag bytes plus 1 value byte, 3 bytes when true.
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(17, isControlTag_);
      }
      if (currentZoneId_ != 0L) {
        // Field 18 uses a two-byte tag, 144, plus the varint of the id.
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(18, currentZoneId_);
      }
      for (int i = 0; i < tags_.size(); i++) {
        // computeMessageSize adds the two-byte tag 154, the varint of the element's size and the
        // element's size itself. A Tag with id a and an empty name is 3 bytes, so it adds 2 + 1 +
        // 3 = 6.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(19, tags_.get(i));
      }
      {
        // String elements are summed without tags first; computeStringSizeNoTag counts each
        // element's length varint plus its UTF-8 bytes.
        int dataSize = 0;
        for (int i = 0; i < tagIds_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(tagIds_.get(i));
        }
        // Example for tag ids a and bc: dataSize is (1 + 1) + (1 + 2) = 5, and the tag bytes added
        // next are 2 * 2 = 4, giving 9.
        size += dataSize;
        // field 20 uses a two-byte tag per element
        size += 2 * getTagIdsList().size();
      }
      for (int i = 0; i < zoneEvents_.size(); i++) {
        // Field 21's tag 170 is two bytes, included by computeMessageSize along with each event's
        // length prefix.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(21, zoneEvents_.get(i));
      }
      for (int i = 0; i < mapEvents_.size(); i++) {
        // Field 22's tag 178 is likewise two bytes per element.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(22, mapEvents_.get(i));
      }
      // Caches the total so later calls, including the one writeMessage makes when this update is
      // nested in AssetUpdateList, return at once.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses one complete AssetUpdate from the bytes through the default instance's parsing
     * machinery; malformed input raises InvalidProtocolBufferException.
     */
    public static com.valrorio.meridian.trackProto.AssetUpdate parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetUpdate) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    /**
     * The registry is passed through to the nested readMessage calls in MERGE_FROM_STREAM.
     */
    public static com.valrorio.meridian.trackProto.AssetUpdate parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetUpdate) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Same as the ByteString form, reading from a whole byte array.
     */
    public static com.valrorio.meridian.trackProto.AssetUpdate parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetUpdate) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdate parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetUpdate) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Reads the stream to its end and treats everything read as one message.
     */
    public static com.valrorio.meridian.trackProto.AssetUpdate parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetUpdate) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdate parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetUpdate) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Expects a varint length prefix first and reads only that many bytes, so several updates can
     * be read one after another from the same stream.
     */
    public static com.valrorio.meridian.trackProto.AssetUpdate parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdate parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads from an already positioned CodedInputStream until it returns tag 0 or an end-group
     * tag.
     */
    public static com.valrorio.meridian.trackProto.AssetUpdate parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetUpdate) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdate parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetUpdate) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * toBuilder on the default instance yields a Builder over a fresh mutable copy of the
     * defaults.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Starts from defaults and merges the prototype through the VISIT path, so the builder holds
     * the prototype's non-default values and all of its list elements.
     */
    public static Builder newBuilder(com.valrorio.meridian.trackProto.AssetUpdate prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutable front end for AssetUpdate. Each getter reads through to instance, and each mutator
     * calls copyOnWrite and then the message's private setter, returning this so calls can be
     * chained.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.valrorio.meridian.trackProto.AssetUpdate, Builder> implements
        com.valrorio.meridian.trackProto.AssetUpdateOrBuilder {
      // Construct using AssetUpdate.newBuilder()
      private Builder() {
        // The base class takes the immutable default instance and obtains its own mutable instance
        // from it, so a new builder never writes into DEFAULT_INSTANCE.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>string mac = 1;</code>
       */
      public java.lang.String getMac() {
        // Reads straight from the wrapped instance, so it reflects every setter already applied to
        // this builder.
        return instance.getMac();
      }
      /**
       * <code>string mac = 1;</code>
       */
      public com.google.protobuf.ByteString
          getMacBytes() {
        // Encoding happens in the message's getMacBytes, once per call.
        return instance.getMacBytes();
      }
      /**
       * <code>string mac = 1;</code>
       */
      public Builder setMac(
          java.lang.String value) {
        // copyOnWrite gives the builder a private instance before mutating, so a message already
        // returned by build() keeps its values.
        copyOnWrite();
        // The private setter does the null check, after the copy has been made.
        instance.setMac(value);
        return this;
      }
      /**
       * <code>string mac = 1;</code>
       */
      public Builder clearMac() {
	copyOnWrite();
        // Delegates to the message's clearMac, which restores the default instance's value.
        instance.clearMac();
        return this;
      }
      /**
       * <code>string mac = 1;</code>
       */
      public Builder setMacBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // UTF-8 validation happens inside the message's setMacBytes, so invalid bytes throw from
        // this call.
        instance.setMacBytes(value);
        return this;
      }

      /**
       * <code>string id = 2;</code>
       */
      public java.lang.String getId() {
        // Returns the id currently held by the builder's instance.
        return instance.getId();
      }
      /**
       * <code>string id = 2;</code>
       */
      public com.google.protobuf.ByteString
          getIdBytes() {
        return instance.getIdBytes();
      }
      /**
       * <code>string id = 2;</code>
       */
      public Builder setId(
          java.lang.String value) {
        // Copies on write before the id changes, so earlier built messages are unaffected.
        copyOnWrite();
        instance.setId(value);
        return this;
      }
      /**
       * <code>string id = 2;</code>
       */
      public Builder clearId() {
	copyOnWrite();
        // Restores the default id; field 2 is then omitted.
        instance.clearId();
        return this;
      }
      /**
       * <code>string id = 2;</code>
       */
      public Builder setIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Invalid UTF-8 throws from the message's setIdBytes.
        instance.setIdBytes(value);
        return this;
      }

      /**
       * <code>string name = 3;</code>
       */
      public java.lang.String getName() {
        return instance.getName();
      }
      /**
       * <code>string name = 3;</code>
       */
      public com.google.protobuf.ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>string name = 3;</code>
       */
      public Builder setName(
          java.lang.String value) {
        // Copies on write, then the message's setName rejects null.
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      /**
       * <code>string name = 3;</code>
       */
      public Builder clearName() {
	copyOnWrite();
        // Returns the name to its default, which writeTo skips.
        instance.clearName();
        return this;
      }
      /**
       * <code>string name = 3;</code>
       */
      public Builder setNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Bytes are validated as UTF-8 by the message's setter.
        instance.setNameBytes(value);
        return this;
      }

      /**
       * <code>string location_id = 4;</code>
       */
      public java.lang.String getLocationId() {
        return instance.getLocationId();
      }
      /**
       * <code>string location_id = 4;</code>
       */
      public com.google.protobuf.ByteString
          getLocationIdBytes() {
        return instance.getLocationIdBytes();
      }
      /**
       * <code>string location_id = 4;</code>
       */
      public Builder setLocationId(
          java.lang.String value) {
        // Copies on write before replacing location_id.
        copyOnWrite();
        instance.setLocationId(value);
        return this;
      }
      /**
       * <code>string location_id = 4;</code>
       */
      public Builder clearLocationId() {
	copyOnWrite();
        // Cleared location_id is left off the wire.
        instance.clearLocationId();
        return this;
      }
      /**
       * <code>string location_id = 4;</code>
       */
      public Builder setLocationIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Throws on malformed UTF-8 via the message's setter.
        instance.setLocationIdBytes(value);
        return this;
      }

      /**
       * <code>string map_id = 5;</code>
       */
      public java.lang.String getMapId() {
        return instance.getMapId();
      }
      /**
       * <code>string map_id = 5;</code>
       */
      public com.google.protobuf.ByteString
          getMapIdBytes() {
        return instance.getMapIdBytes();
      }
      /**
       * <code>string map_id = 5;</code>
       */
      public Builder setMapId(
          java.lang.String value) {
        // Copies on write before replacing map_id.
        copyOnWrite();
        instance.setMapId(value);
        return this;
      }
      /**
       * <code>string map_id = 5;</code>
       */
      public Builder clearMapId() {
	copyOnWrite();
        // Restores map_id's default.
        instance.clearMapId();
        return this;
      }
      /**
       * <code>string map_id = 5;</code>
       */
      public Builder setMapIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Validates and decodes through the message's setter.
        instance.setMapIdBytes(value);
        return this;
      }

      /**
       * <code>double x = 6;</code>
       */
      public double getX() {
        return instance.getX();
      }
      /**
       * <code>double x = 6;</code>
       */
      public Builder setX(double value) {
        // Any double is accepted; setting 0.0 has the same wire effect as clearX.
        copyOnWrite();
        instance.setX(value);
        return this;
      }
      /**
       * <code>double x = 6;</code>
       */
      public Builder clearX() {
	copyOnWrite();
        instance.clearX();
        return this;
      }

      /**
       * <code>double y = 7;</code>
       */
      public double getY() {
        return instance.getY();
      }
      /**
       * <code>double y = 7;</code>
       */
      public Builder setY(double value) {
        // As with x, a value of 0.0 is left off the wire.
        copyOnWrite();
        instance.setY(value);
        return this;
      }
      /**
       * <code>double y = 7;</code>
       */
      public Builder clearY() {
	copyOnWrite();
        instance.clearY();
        return this;
      }

      /**
       * <code>AssetUpdate.EventType event_type = 8;</code>
       */
      public int getEventTypeValue() {
        // Raw number, possibly outside DELETE and UPDATE after parsing.
        return instance.getEventTypeValue();
      }
      /**
       * <code>AssetUpdate.EventType event_type = 8;</code>
       */
      public Builder setEventTypeValue(int value) {
        // Stores the int unchecked, which lets a caller keep an event number that has no constant
        // here.
        copyOnWrite();
        instance.setEventTypeValue(value);
        return this;
      }
      /**
       * <code>AssetUpdate.EventType event_type = 8;</code>
       */
      public com.valrorio.meridian.trackProto.AssetUpdate.EventType getEventType() {
        // Maps through forNumber with UNRECOGNIZED as the fallback, never returning null.
        return instance.getEventType();      }
      /**
       * <code>AssetUpdate.EventType event_type = 8;</code>
       */
      public Builder setEventType(com.valrorio.meridian.trackProto.AssetUpdate.EventType value) {
        copyOnWrite();
        // A null argument throws NullPointerException from the message's setter.
        instance.setEventType(value);
        return this;
      }
      /**
       * <code>AssetUpdate.EventType event_type = 8;</code>
       */
      public Builder clearEventType() {
	copyOnWrite();
        // Clearing sets number 0, DELETE.
        instance.clearEventType();
        return this;
      }

      /**
       * <code>int64 timestamp = 9;</code>
       */
      public long getTimestamp() {
        return instance.getTimestamp();
      }
      /**
       * <code>int64 timestamp = 9;</code>
       */
      public Builder setTimestamp(long value) {
        copyOnWrite();
        // Stores the timestamp as given; zero behaves as unset on the wire.
        instance.setTimestamp(value);
        return this;
      }
      /**
       * <code>int64 timestamp = 9;</code>
       */
      public Builder clearTimestamp() {
	copyOnWrite();
        // Resets to 0L, which writeTo omits.
        instance.clearTimestamp();
        return this;
      }

      /**
       * <code>string created = 10;</code>
       */
      public java.lang.String getCreated() {
        return instance.getCreated();
      }
      /**
       * <code>string created = 10;</code>
       */
      public com.google.protobuf.ByteString
          getCreatedBytes() {
        return instance.getCreatedBytes();
      }
      /**
       * <code>string created = 10;</code>
       */
      public Builder setCreated(
          java.lang.String value) {
        copyOnWrite();
        // Copies on write, then stores created after a null check.
        instance.setCreated(value);
        return this;
      }
      /**
       * <code>string created = 10;</code>
       */
      public Builder clearCreated() {
	copyOnWrite();
        instance.clearCreated();
        return this;
      }
      /**
       * <code>string created = 10;</code>
       */
      public Builder setCreatedBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Validates UTF-8 through the message's setter.
        instance.setCreatedBytes(value);
        return this;
      }

      /**
       * <code>string modified = 11;</code>
       */
      public java.lang.String getModified() {
        return instance.getModified();
      }
      /**
       * <code>string modified = 11;</code>
       */
      public com.google.protobuf.ByteString
          getModifiedBytes() {
        return instance.getModifiedBytes();
      }
      /**
       * <code>string modified = 11;</code>
       */
      public Builder setModified(
          java.lang.String value) {
        copyOnWrite();
        // Copies on write, then stores modified after a null check.
        instance.setModified(value);
        return this;
      }
      /**
       * <code>string modified = 11;</code>
       */
      public Builder clearModified() {
	copyOnWrite();
        instance.clearModified();
        return this;
      }
      /**
       * <code>string modified = 11;</code>
       */
      public Builder setModifiedBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setModifiedBytes(value);
        return this;
      }

      /**
       * <code>string external_id = 12;</code>
       */
      public java.lang.String getExternalId() {
        return instance.getExternalId();
      }
      /**
       * <code>string external_id = 12;</code>
       */
      public com.google.protobuf.ByteString
          getExternalIdBytes() {
        return instance.getExternalIdBytes();
      }
      /**
       * <code>string external_id = 12;</code>
       */
      public Builder setExternalId(
          java.lang.String value) {
        copyOnWrite();
        // Copies on write, then stores external_id after a null check.
        instance.setExternalId(value);
        return this;
      }
      /**
       * <code>string external_id = 12;</code>
       */
      public Builder clearExternalId() {
	copyOnWrite();
        instance.clearExternalId();
        return this;
      }
      /**
       * <code>string external_id = 12;</code>
       */
      public Builder setExternalIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setExternalIdBytes(value);
        return this;
      }

      /**
       * <code>string image_url = 13;</code>
       */
      public java.lang.String getImageUrl() {
        return instance.getImageUrl();
      }
      /**
       * <code>string image_url = 13;</code>
       */
      public com.google.protobuf.ByteString
          getImageUrlBytes() {
        return instance.getImageUrlBytes();
      }
      /**
       * <code>string image_url = 13;</code>
       */
      public Builder setImageUrl(
          java.lang.String value) {
        copyOnWrite();
        // Copies on write, then stores image_url after a null check.
        instance.setImageUrl(value);
        return this;
      }
      /**
       * <code>string image_url = 13;</code>
       */
      public Builder clearImageUrl() {
	copyOnWrite();
        instance.clearImageUrl();
        return this;
      }
      /**
       * <code>string image_url = 13;</code>
       */
      public Builder setImageUrlBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setImageUrlBytes(value);
        return this;
      }

      /**
       * <code>double battery_level = 14;</code>
       */
      public double getBatteryLevel() {
        return instance.getBatteryLevel();
      }
      /**
       * <code>double battery_level = 14;</code>
       */
      public Builder setBatteryLevel(double value) {
        copyOnWrite();
        // Stores any double; only 0.0 is dropped on output.
        instance.setBatteryLevel(value);
        return this;
      }
      /**
       * <code>double battery_level = 14;</code>
       */
      public Builder clearBatteryLevel() {
	copyOnWrite();
        instance.clearBatteryLevel();
        return this;
      }

      /**
       * <code>double control_x = 15;</code>
       */
      public double getControlX() {
        return instance.getControlX();
      }
      /**
       * <code>double control_x = 15;</code>
       */
      public Builder setControlX(double value) {
        copyOnWrite();
        // control_x is stored as given, with 0.0 left off the wire.
        instance.setControlX(value);
        return this;
      }
      /**
       * <code>double control_x = 15;</code>
       */
      public Builder clearControlX() {
	copyOnWrite();
        instance.clearControlX();
        return this;
      }

      /**
       * <code>double control_y = 16;</code>
       */
      public double getControlY() {
        return instance.getControlY();
      }
      /**
       * <code>double control_y = 16;</code>
       */
      public Builder setControlY(double value) {
        copyOnWrite();
        // control_y is stored as given; when non-zero it costs 10 bytes because of its two-byte
        // tag.
        instance.setControlY(value);
        return this;
      }
      /**
       * <code>double control_y = 16;</code>
       */
      public Builder clearControlY() {
	copyOnWrite();
        instance.clearControlY();
        return this;
      }

      /**
       * <code>bool is_control_tag = 17;</code>
       */
      public boolean getIsControlTag() {
        return instance.getIsControlTag();
      }
      /**
       * <code>bool is_control_tag = 17;</code>
       */
      public Builder setIsControlTag(boolean value) {
        copyOnWrite();
        // Setting false is equivalent to clearing: only true is written.
        instance.setIsControlTag(value);
        return this;
      }
      /**
       * <code>bool is_control_tag = 17;</code>
       */
      public Builder clearIsControlTag() {
	copyOnWrite();
        instance.clearIsControlTag();
        return this;
      }

      /**
       * <code>int64 current_zone_id = 18;</code>
       */
      public long getCurrentZoneId() {
        return instance.getCurrentZoneId();
      }
      /**
       * <code>int64 current_zone_id = 18;</code>
       */
      public Builder setCurrentZoneId(long value) {
        copyOnWrite();
        // Stores the id; 0 is treated as absent on the wire.
        instance.setCurrentZoneId(value);
        return this;
      }
      /**
       * <code>int64 current_zone_id = 18;</code>
       */
      public Builder clearCurrentZoneId() {
	copyOnWrite();
        instance.clearCurrentZoneId();
        return this;
      }

      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public java.util.List<com.valrorio.meridian.trackProto.Tag> getTagsList() {
        // Wraps whatever list object the instance holds right now. If a later mutation replaces
        // that object through copyOnWrite or ensureTagsMutable, this view keeps showing the older
        // contents.
        return java.util.Collections.unmodifiableList(
            instance.getTagsList());
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public int getTagsCount() {
        // Counts the tags in the builder's current instance.
        return instance.getTagsCount();
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public com.valrorio.meridian.trackProto.Tag getTags(int index) {
        // Bounds are enforced by the underlying list.
        return instance.getTags(index);
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public Builder setTags(
          int index, com.valrorio.meridian.trackProto.Tag value) {
        copyOnWrite();
        // Replaces the tag at index after copy-on-write; null throws from the message's setter.
        instance.setTags(index, value);
        return this;
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public Builder setTags(
          int index, com.valrorio.meridian.trackProto.Tag.Builder builderForValue) {
        copyOnWrite();
        // The element builder is built inside the message's setTags, so the stored Tag is a
        // snapshot taken at this call.
        instance.setTags(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public Builder addTags(com.valrorio.meridian.trackProto.Tag value) {
        copyOnWrite();
        // Null values are rejected by the message's addTags after the copy.
        instance.addTags(value);
        return this;
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public Builder addTags(
          int index, com.valrorio.meridian.trackProto.Tag value) {
        copyOnWrite();
        // Inserts at index in the builder's private copy.
        instance.addTags(index, value);
        return this;
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public Builder addTags(
          com.valrorio.meridian.trackProto.Tag.Builder builderForValue) {
        copyOnWrite();
        // Appends a Tag built from builderForValue at this moment.
        instance.addTags(builderForValue);
        return this;
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public Builder addTags(
          int index, com.valrorio.meridian.trackProto.Tag.Builder builderForValue) {
        copyOnWrite();
        // Builds and inserts at index.
        instance.addTags(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public Builder addAllTags(
          java.lang.Iterable<? extends com.valrorio.meridian.trackProto.Tag> values) {
        copyOnWrite();
        // Appends every element from values; a null element throws.
        instance.addAllTags(values);
        return this;
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public Builder clearTags() {
        copyOnWrite();
        // Drops all tags by installing the shared empty list; the next add copies it again.
        instance.clearTags();
        return this;
      }
      /**
       * <code>repeated Tag tags = 19;</code>
       */
      public Builder removeTags(int index) {
        copyOnWrite();
        // Removes the tag at index from the builder's copy.
        instance.removeTags(index);
        return this;
      }

      /**
       * <code>repeated string tag_ids = 20;</code>
       */
      public java.util.List<java.lang.String>
          getTagIdsList() {
        // Same view caveat as getTagsList: the view wraps the list object current at this call.
        return java.util.Collections.unmodifiableList(
            instance.getTagIdsList());
      }
      /**
       * <code>repeated string tag_ids = 20;</code>
       */
      public int getTagIdsCount() {
        // Size of the builder's current tag-id list.
        return instance.getTagIdsCount();
      }
      /**
       * <code>repeated string tag_ids = 20;</code>
       */
      public java.lang.String getTagIds(int index) {
        return instance.getTagIds(index);
      }
      /**
       * <code>repeated string tag_ids = 20;</code>
       */
      public com.google.protobuf.ByteString
          getTagIdsBytes(int index) {
        // Encodes the indexed id to a new ByteString each call.
        return instance.getTagIdsBytes(index);
      }
      /**
       * <code>repeated string tag_ids = 20;</code>
       */
      public Builder setTagIds(
          int index, java.lang.String value) {
        copyOnWrite();
        // Replaces an existing tag id; null throws.
        instance.setTagIds(index, value);
        return this;
      }
      /**
       * <code>repeated string tag_ids = 20;</code>
       */
      public Builder addTagIds(
          java.lang.String value) {
        copyOnWrite();
        // Appends a tag id after copy-on-write; null throws.
        instance.addTagIds(value);
        return this;
      }
      /**
       * <code>repeated string tag_ids = 20;</code>
       */
      public Builder addAllTagIds(
          java.lang.Iterable<java.lang.String> values) {
        copyOnWrite();
        // Appends all ids in iteration order; null elements throw.
        instance.addAllTagIds(values);
        return this;
      }
      /**
       * <code>repeated string tag_ids = 20;</code>
       */
      public Builder clearTagIds() {
        copyOnWrite();
        // Resets tag ids to the shared empty list.
        instance.clearTagIds();
        return this;
      }
      /**
       * <code>repeated string tag_ids = 20;</code>
       */
      public Builder addTagIdsBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Invalid UTF-8 throws before anything is appended.
        instance.addTagIdsBytes(value);
        return this;
      }

      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public java.util.List<com.valrorio.meridian.trackProto.ZoneEvent> getZoneEventsList() {
        // Unmodifiable view over the zone-event list object current at this call.
        return java.util.Collections.unmodifiableList(
            instance.getZoneEventsList());
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public int getZoneEventsCount() {
        return instance.getZoneEventsCount();
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public com.valrorio.meridian.trackProto.ZoneEvent getZoneEvents(int index) {
        return instance.getZoneEvents(index);
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public Builder setZoneEvents(
          int index, com.valrorio.meridian.trackProto.ZoneEvent value) {
        // Replaces the zone event at index after copy-on-write.
        copyOnWrite();
        instance.setZoneEvents(index, value);
        return this;
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public Builder setZoneEvents(
          int index, com.valrorio.meridian.trackProto.ZoneEvent.Builder builderForValue) {
        copyOnWrite();
        // Builds the ZoneEvent now and stores it at index.
        instance.setZoneEvents(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public Builder addZoneEvents(com.valrorio.meridian.trackProto.ZoneEvent value) {
        copyOnWrite();
        // Appends a zone event; null is rejected.
        instance.addZoneEvents(value);
        return this;
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public Builder addZoneEvents(
          int index, com.valrorio.meridian.trackProto.ZoneEvent value) {
        copyOnWrite();
        // Inserts at index, shifting later events.
        instance.addZoneEvents(index, value);
        return this;
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public Builder addZoneEvents(
          com.valrorio.meridian.trackProto.ZoneEvent.Builder builderForValue) {
        copyOnWrite();
        // Appends a snapshot built from the builder.
        instance.addZoneEvents(builderForValue);
        return this;
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public Builder addZoneEvents(
          int index, com.valrorio.meridian.trackProto.ZoneEvent.Builder builderForValue) {
        copyOnWrite();
        // Builds and inserts at index.
        instance.addZoneEvents(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public Builder addAllZoneEvents(
          java.lang.Iterable<? extends com.valrorio.meridian.trackProto.ZoneEvent> values) {
        copyOnWrite();
        // Appends all events in order; a null element throws.
        instance.addAllZoneEvents(values);
        return this;
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public Builder clearZoneEvents() {
        copyOnWrite();
        // Installs the shared empty list for zone events.
        instance.clearZoneEvents();
        return this;
      }
      /**
       * <code>repeated ZoneEvent zone_events = 21;</code>
       */
      public Builder removeZoneEvents(int index) {
        copyOnWrite();
        // Removes the zone event at index.
        instance.removeZoneEvents(index);
        return this;
      }

      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public java.util.List<com.valrorio.meridian.trackProto.MapEvent> getMapEventsList() {
        // Unmodifiable view over the map-event list object current at this call.
        return java.util.Collections.unmodifiableList(
            instance.getMapEventsList());
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public int getMapEventsCount() {
        return instance.getMapEventsCount();
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public com.valrorio.meridian.trackProto.MapEvent getMapEvents(int index) {
        return instance.getMapEvents(index);
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public Builder setMapEvents(
          int index, com.valrorio.meridian.trackProto.MapEvent value) {
        // Replaces the map event at index after copy-on-write.
        copyOnWrite();
        instance.setMapEvents(index, value);
        return this;
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public Builder setMapEvents(
          int index, com.valrorio.meridian.trackProto.MapEvent.Builder builderForValue) {
        copyOnWrite();
        // Builds the MapEvent now and stores it at index.
        instance.setMapEvents(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public Builder addMapEvents(com.valrorio.meridian.trackProto.MapEvent value) {
        copyOnWrite();
        // Appends a map event; null is rejected.
        instance.addMapEvents(value);
        return this;
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public Builder addMapEvents(
          int index, com.valrorio.meridian.trackProto.MapEvent value) {
        copyOnWrite();
        // Inserts at index, shifting later events.
        instance.addMapEvents(index, value);
        return this;
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public Builder addMapEvents(
          com.valrorio.meridian.trackProto.MapEvent.Builder builderForValue) {
        copyOnWrite();
        // Appends a snapshot built from the builder.
        instance.addMapEvents(builderForValue);
        return this;
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public Builder addMapEvents(
          int index, com.valrorio.meridian.trackProto.MapEvent.Builder builderForValue) {
        copyOnWrite();
        // Builds and inserts at index.
        instance.addMapEvents(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public Builder addAllMapEvents(
          java.lang.Iterable<? extends com.valrorio.meridian.trackProto.MapEvent> values) {
        copyOnWrite();
        // Appends all events in order; a null element throws.
        instance.addAllMapEvents(values);
        return this;
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public Builder clearMapEvents() {
        copyOnWrite();
        // Installs the shared empty list for map events.
        instance.clearMapEvents();
        return this;
      }
      /**
       * <code>repeated MapEvent map_events = 22;</code>
       */
      public Builder removeMapEvents(int index) {
        copyOnWrite();
        // Removes the map event at index.
        instance.removeMapEvents(index);
        return this;
      }

    }
    /**
     * Single entry point the protobuf-lite runtime calls for per-type behaviour. Each
     * MethodToInvoke case either returns its answer at once or, for MERGE_FROM_STREAM, breaks out
     * of the switch to the final return.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        // Creates an instance through the private constructor, so it starts with empty strings,
        // zeros and shared empty lists; builders and parsing fill it from there.
        case NEW_MUTABLE_INSTANCE: {
          return new com.valrorio.meridian.trackProto.AssetUpdate();
        }
        // Answers with the default instance without inspecting any field.
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes each repeated field in place. Strings and primitives are immutable already, so
          // these four calls are what stops later writes to a finished message's lists.
          tags_.makeImmutable();
          tagIds_.makeImmutable();
          zoneEvents_.makeImmutable();
          mapEvents_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          // Creates builders for the base class, which has no other way to construct this type's
          // Builder.
          return new Builder();
        }
        case VISIT: {
          // arg0 is the visitor and arg1 the other message; the casts fail with ClassCastException
          // if anything else is passed.
          Visitor visitor = (Visitor) arg0;
          com.valrorio.meridian.trackProto.AssetUpdate other = (com.valrorio.meridian.trackProto.AssetUpdate) arg1;
          // For each string the has-value flag is non-emptiness. With the merge visitor, a
          // non-empty value in other replaces ours and an empty one leaves ours alone.
          mac_ = visitor.visitString(!mac_.isEmpty(), mac_,
              !other.mac_.isEmpty(), other.mac_);
          id_ = visitor.visitString(!id_.isEmpty(), id_,
              !other.id_.isEmpty(), other.id_);
          name_ = visitor.visitString(!name_.isEmpty(), name_,
              !other.name_.isEmpty(), other.name_);
          locationId_ = visitor.visitString(!locationId_.isEmpty(), locationId_,
              !other.locationId_.isEmpty(), other.locationId_);
          mapId_ = visitor.visitString(!mapId_.isEmpty(), mapId_,
              !other.mapId_.isEmpty(), other.mapId_);
          // Doubles count as set when non-zero, so merging an other whose x is 0.0 keeps our x.
          x_ = visitor.visitDouble(x_ != 0D, x_,
              other.x_ != 0D, other.x_);
          y_ = visitor.visitDouble(y_ != 0D, y_,
              other.y_ != 0D, other.y_);
          // The enum is visited as its raw int with 0 as unset, so merging a DELETE from other
          // never overwrites an UPDATE here.
          eventType_ = visitor.visitInt(eventType_ != 0, eventType_,
              other.eventType_ != 0, other.eventType_);
          // A zero timestamp in other leaves ours unchanged on merge.
          timestamp_ = visitor.visitLong(timestamp_ != 0L, timestamp_,
              other.timestamp_ != 0L, other.timestamp_);
          created_ = visitor.visitString(!created_.isEmpty(), created_,
              !other.created_.isEmpty(), other.created_);
          modified_ = visitor.visitString(!modified_.isEmpty(), modified_,
              !other.modified_.isEmpty(), other.modified_);
          externalId_ = visitor.visitString(!externalId_.isEmpty(), externalId_,
              !other.externalId_.isEmpty(), other.externalId_);
          imageUrl_ = visitor.visitString(!imageUrl_.isEmpty(), imageUrl_,
              !other.imageUrl_.isEmpty(), other.imageUrl_);
          batteryLevel_ = visitor.visitDouble(batteryLevel_ != 0D, batteryLevel_,
              other.batteryLevel_ != 0D, other.batteryLevel_);
          controlX_ = visitor.visitDouble(controlX_ != 0D, controlX_,
              other.controlX_ != 0D, other.controlX_);
          controlY_ = visitor.visitDouble(controlY_ != 0D, controlY_,
              other.controlY_ != 0D, other.controlY_);
          // The boolean is passed as its own has-value flag, so false counts as unset: merging
          // false never clears a true value here.
          isControlTag_ = visitor.visitBoolean(isControlTag_, isControlTag_,
              other.isControlTag_, other.isControlTag_);
          currentZoneId_ = visitor.visitLong(currentZoneId_ != 0L, currentZoneId_,
              other.currentZoneId_ != 0L, other.currentZoneId_);
          // With the merge visitor, visitList appends other's elements after ours, so merging the
          // same message twice duplicates entries.
          tags_= visitor.visitList(tags_, other.tags_);
          tagIds_= visitor.visitList(tagIds_, other.tagIds_);
          zoneEvents_= visitor.visitList(zoneEvents_, other.zoneEvents_);
          mapEvents_= visitor.visitList(mapEvents_, other.mapEvents_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          // Returns this message, now updated with the visited values.
          return this;
        }
        case MERGE_FROM_STREAM: {
          // arg0 carries the input and arg1 the extension registry for this case.
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            // The loop ends on tag 0, the end of input, or when skipField reports an end-group
            // tag.
            boolean done = false;
            while (!done) {
              // readTag returns (field number << 3) | wire type, or 0 at the end of input, which
              // the switch below matches exactly.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Any tag with no case of its own, including a known field arriving with an
                // unexpected wire type, is skipped and its data dropped. skipField returns false
                // only for an end-group tag, which ends this message.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1 with wire type 2. Later occurrences of the same tag overwrite
                // earlier ones, so the last mac in the input wins.
                case 10: {
                  // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed
                  // UTF-8, which the catch below turns into a RuntimeException.
                  mac_ = input.readStringRequireUtf8();

                  break;
                }
		// Tags 18, 26, 34 and 42 are fields 2 to 5, each (n << 3) | 2 for a length-delimited
		// string.
		case 18: {
  		  id_ = input.readStringRequireUtf8();

                  break;
                }
		case 26: {
  		  name_ = input.readStringRequireUtf8();

                  break;
                }
		case 34: {
  		  locationId_ = input.readStringRequireUtf8();

                  break;
                }
		case 42: {
  		  mapId_ = input.readStringRequireUtf8();

                  break;
                }
		// Tag 49 is field 6 with wire type 1, a fixed 8-byte little-endian double.
		case 49: {
			x_ = input.readDouble();
                  break;
                }
		// Tag 57 is field 7, read the same way as x.
		case 57: {
			y_ = input.readDouble();
                  break;
                }
		// Tag 64 is field 8 as a varint; the number is read without checking it against EventType.
		case 64: {
                      int rawValue = input.readEnum();
	
			// Keeping the raw number lets an unknown event kind be read, reported as UNRECOGNIZED
			// by getEventType and written back unchanged.
			eventType_ = rawValue;
                  break;
                }
		// Tag 72 is field 9; readInt64 accepts the ten-byte form produced for negative values.
		case 72: {
			timestamp_ = input.readInt64();
                  break;
                }
		// Tags 82, 90, 98 and 106 are fields 10 to 13, all UTF-8 strings.
		case 82: {
  		  created_ = input.readStringRequireUtf8();

                  break;
                }
		case 90: {
  		  modified_ = input.readStringRequireUtf8();

                  break;
                }
		case 98: {
  		  externalId_ = input.readStringRequireUtf8();

                  break;
                }
		case 106: {
  		  imageUrl_ = input.readStringRequireUtf8();

                  break;
                }
		// Tag 113 is field 14, (14 << 3) | 1.
		case 113: {
			batteryLevel_ = input.readDouble();
                  break;
                }
		// Tag 121 is field 15, the last one-byte tag.
		case 121: {
			controlX_ = input.readDouble();
                  break;
                }
		// Tag 129 is field 16's two-byte tag, which readTag decodes into this single int.
		case 129: {
			controlY_ = input.readDouble();
                  break;
                }
		// Tag 136 is field 17 as a varint; readBool treats any non-zero varint as true.
		case 136: {

			isControlTag_ = input.readBool();
                  break;
                }
		// Tag 144 is field 18, read as a signed 64-bit varint.
		case 144: {
			currentZoneId_ = input.readInt64();
                  break;
                }
		// Tag 154 is field 19. Each occurrence adds one Tag, so repeated entries build up in input
		// order.
		case 154: {
                  // The list is copied first because it may be the shared empty list or one frozen
                  // by an earlier MAKE_IMMUTABLE.
                  if (!tags_.isModifiable()) {
                    tags_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(tags_);
                  }
                  // readMessage reads a length prefix and parses exactly that many bytes with
                  // Tag's own parser, passing the registry down.
                  tags_.add(
                      input.readMessage(com.valrorio.meridian.trackProto.Tag.parser(), extensionRegistry));
                  break;
                }
		// Tag 162 is field 20. The string is read and validated before the list is copied, so
		// malformed input throws without touching tagIds_.
		case 162: {
                  java.lang.String s = input.readStringRequireUtf8();
                  if (!tagIds_.isModifiable()) {
                    tagIds_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(tagIds_);
                  }
                  tagIds_.add(s);
                  break;
                }
		// Tag 170 is field 21; each occurrence adds one parsed ZoneEvent.
		case 170: {
                  if (!zoneEvents_.isModifiable()) {
                    zoneEvents_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(zoneEvents_);
                  }
                  zoneEvents_.add(
                      input.readMessage(com.valrorio.meridian.trackProto.ZoneEvent.parser(), extensionRegistry));
                  break;
                }
		// Tag 178 is field 22; each occurrence adds one parsed MapEvent.
		case 178: {
                  if (!mapEvents_.isModifiable()) {
                    mapEvents_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(mapEvents_);
                  }
                  mapEvents_.add(
                      input.readMessage(com.valrorio.meridian.trackProto.MapEvent.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaches this partly filled message to the exception and wraps it, because
            // dynamicMethod cannot throw checked exceptions; the runtime caller unwraps it.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Other I/O failures are turned into an InvalidProtocolBufferException carrying the
            // original message text, then wrapped the same way.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
          // Reached after a clean read; control leaves the switch and the method returns
          // DEFAULT_INSTANCE at its end.
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          // Lets the base class reach the shared defaults without naming this type.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking: the outer null test avoids the lock once PARSER exists, and
          // the inner test under the class lock stops two threads from each creating one.
          if (PARSER == null) {    synchronized (com.valrorio.meridian.trackProto.AssetUpdate.class) {
              if (PARSER == null) {
                // The parser makes new instances from DEFAULT_INSTANCE and fills them through
                // MERGE_FROM_STREAM.
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          // Any method kind without a case here is unsupported for this type.
          throw new UnsupportedOperationException();
      }
      // Only the MERGE_FROM_STREAM case gets here; every other case returns or throws inside the
      // switch.
      return DEFAULT_INSTANCE;
    }


    /**
     * Shared frozen instance holding every default; clear methods, builders and parsers all start
     * from it.
     */
    private static final com.valrorio.meridian.trackProto.AssetUpdate DEFAULT_INSTANCE;
    static {
      // Built through the private constructor, so all fields hold their defaults.
      DEFAULT_INSTANCE = new AssetUpdate();
      // Runs MAKE_IMMUTABLE so the default's lists cannot be changed through any reference.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.valrorio.meridian.trackProto.AssetUpdate getDefaultInstance() {
      // Returns the same shared instance on every call.
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile, so the double-checked locking in GET_PARSER publishes a fully constructed parser
     * to other threads.
     */
    private static volatile com.google.protobuf.Parser<com.valrorio.meridian.trackProto.AssetUpdate> PARSER;

    public static com.google.protobuf.Parser<com.valrorio.meridian.trackProto.AssetUpdate> parser() {
      // getParserForType dispatches to GET_PARSER, so the parser is created on the first call and
      // reused afterwards.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view of Tag shared by the message and its Builder: two strings and their UTF-8 byte
   * forms.
   */
  public interface TagOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string id = 1;</code>
     */
    java.lang.String getId();
    /**
     * <code>string id = 1;</code>
     */
    com.google.protobuf.ByteString
        getIdBytes();

    /**
     * <code>string name = 2;</code>
     */
    java.lang.String getName();
    /**
     * <code>string name = 2;</code>
     */
    com.google.protobuf.ByteString
        getNameBytes();
  }
  /**
   * Two-string message used as the element type of AssetUpdate's field 19: an id (field 1, tag 10)
   * and a name (field 2, tag 18). Its strings follow the same rules as AssetUpdate's: never null,
   * left off the wire when empty, and checked as UTF-8 when set from bytes.
   */
  public  static final class Tag extends
      com.google.protobuf.GeneratedMessageLite<
          Tag, Tag.Builder> implements
      TagOrBuilder {
    /**
     * Both strings start empty, so a fresh Tag serializes to zero bytes.
     */
    private Tag() {
      id_ = "";
      name_ = "";
    }
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * Never null; every path that assigns it supplies a non-null String.
     */
    private java.lang.String id_;
    /**
     * <code>string id = 1;</code>
     */
    public java.lang.String getId() {
      return id_;
    }
    /**
     * <code>string id = 1;</code>
     */
    public com.google.protobuf.ByteString
        getIdBytes() {
      // Encodes id_ to a new ByteString on each call.
      return com.google.protobuf.ByteString.copyFromUtf8(id_);
    }
    /**
     * <code>string id = 1;</code>
     */
    private void setId(
        java.lang.String value) {
      // Null is refused so isEmpty in writeTo is always safe.
      if (value == null) {
    throw new NullPointerException();
  }
  
      id_ = value;
    }
    /**
     * <code>string id = 1;</code>
     */
    private void clearId() {
      
      // Restores the default instance's value; field 1 is then omitted.
      id_ = getDefaultInstance().getId();
    }
    /**
     * <code>string id = 1;</code>
     */
    private void setIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Throws on malformed UTF-8 before id_ changes.
  checkByteStringIsUtf8(value);
      id_ = value.toStringUtf8();
    }

    public static final int NAME_FIELD_NUMBER = 2;
    /**
     * Never null, like id_.
     */
    private java.lang.String name_;
    /**
     * <code>string name = 2;</code>
     */
    public java.lang.String getName() {
      return name_;
    }
    /**
     * <code>string name = 2;</code>
     */
    public com.google.protobuf.ByteString
        getNameBytes() {
      // Encodes name_ to a new ByteString on each call.
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>string name = 2;</code>
     */
    private void setName(
        java.lang.String value) {
      // Null is refused before assignment.
      if (value == null) {
    throw new NullPointerException();
  }
  
      name_ = value;
    }
    /**
     * <code>string name = 2;</code>
     */
    private void clearName() {
      
      // Restores the default, dropping field 2 from the output.
      name_ = getDefaultInstance().getName();
    }
    /**
     * <code>string name = 2;</code>
     */
    private void setNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Validation precedes decoding so invalid bytes leave name_ unchanged.
  checkByteStringIsUtf8(value);
      name_ = value.toStringUtf8();
    }

    /**
     * Writes id then name, skipping each when empty. Keep it in step with getSerializedSize, since
     * an enclosing AssetUpdate uses that size as this tag's length prefix.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // An empty id is omitted and reads back as empty.
      if (!id_.isEmpty()) {
        output.writeString(1, getId());
      }
      if (!name_.isEmpty()) {
        output.writeString(2, getName());
      }
    }

    /**
     * Cached like AssetUpdate's size. For id t1 and name dock it is (1 + 1 + 2) + (1 + 1 + 4) =
     * 10.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // -1 marks a size not yet computed.
      if (size != -1) return size;

      size = 0;
      if (!id_.isEmpty()) {
        // Tag byte, length byte and the UTF-8 bytes of the id.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getId());
      }
      if (!name_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getName());
      }
      // Stores the result so nested writes do not recompute it.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses one Tag from bytes; malformed input raises InvalidProtocolBufferException.
     */
    public static com.valrorio.meridian.trackProto.Tag parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.Tag) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.Tag parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.Tag) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.Tag parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.Tag) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.Tag parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.Tag) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Consumes the stream to its end as one Tag.
     */
    public static com.valrorio.meridian.trackProto.Tag parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.Tag) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.Tag parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.Tag) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then exactly that many bytes.
     */
    public static com.valrorio.meridian.trackProto.Tag parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.Tag parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.Tag parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.Tag) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.Tag parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.Tag) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // A builder over a fresh mutable copy of the default Tag.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.valrorio.meridian.trackProto.Tag prototype) {
      // Merges the prototype's non-empty strings into a new builder.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutable front end for Tag; mutators copy on write, call the private setter and return this.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.valrorio.meridian.trackProto.Tag, Builder> implements
        com.valrorio.meridian.trackProto.TagOrBuilder {
      // Construct using Tag.newBuilder()
      private Builder() {
        // Obtains its own mutable instance from the default, leaving DEFAULT_INSTANCE untouched.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>string id = 1;</code>
       */
      public java.lang.String getId() {
        // Reads the id held by the builder's instance.
        return instance.getId();
      }
      /**
       * <code>string id = 1;</code>
       */
      public com.google.protobuf.ByteString
          getIdBytes() {
        return instance.getIdBytes();
      }
      /**
       * <code>string id = 1;</code>
       */
      public Builder setId(
          java.lang.String value) {
        copyOnWrite();
        // Copies on write, then the message's setter rejects null.
        instance.setId(value);
        return this;
      }
      /**
       * <code>string id = 1;</code>
       */
      public Builder clearId() {
	copyOnWrite();
        // Restores the default id.
        instance.clearId();
        return this;
      }
      /**
       * <code>string id = 1;</code>
       */
      public Builder setIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // UTF-8 is validated by the message's setter.
        instance.setIdBytes(value);
        return this;
      }

      /**
       * <code>string name = 2;</code>
       */
      public java.lang.String getName() {
        // Reads the name held by the builder's instance.
        return instance.getName();
      }
      /**
       * <code>string name = 2;</code>
       */
      public com.google.protobuf.ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>string name = 2;</code>
       */
      public Builder setName(
          java.lang.String value) {
        copyOnWrite();
        // Copies on write before replacing the name.
        instance.setName(value);
        return this;
      }
      /**
       * <code>string name = 2;</code>
       */
      public Builder clearName() {
	copyOnWrite();
        // Restores the default name.
        instance.clearName();
        return this;
      }
      /**
       * <code>string name = 2;</code>
       */
      public Builder setNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Throws on malformed UTF-8 through the message's setter.
        instance.setNameBytes(value);
        return this;
      }

    }
    /**
     * Runtime dispatch for Tag, with the same case layout as AssetUpdate's dynamicMethod.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        // Fresh instance with both strings empty.
        case NEW_MUTABLE_INSTANCE: {
          return new com.valrorio.meridian.trackProto.Tag();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // Nothing to freeze: Tag has no repeated fields and its strings are already immutable.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // arg0 is the visitor and arg1 the other Tag.
          Visitor visitor = (Visitor) arg0;
          com.valrorio.meridian.trackProto.Tag other = (com.valrorio.meridian.trackProto.Tag) arg1;
          // A merge replaces each of our strings only when other's string is non-empty.
          id_ = visitor.visitString(!id_.isEmpty(), id_,
              !other.id_.isEmpty(), other.id_);
          name_ = visitor.visitString(!name_.isEmpty(), name_,
              !other.name_.isEmpty(), other.name_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Returns 0 at the end of the nested message's bytes, which ends the loop.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Unknown tags are skipped and their data discarded.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1; a repeated occurrence overwrites, so the last id wins.
                case 10: {
                  id_ = input.readStringRequireUtf8();

                  break;
                }
		// Tag 18 is field 2, the name string.
		case 18: {
  		  name_ = input.readStringRequireUtf8();

                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaches the partial Tag and wraps the checked exception for the runtime caller.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
          // Leaves the switch after a clean read.
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked creation as AssetUpdate's parser, locked on Tag's class.
          if (PARSER == null) {    synchronized (com.valrorio.meridian.trackProto.Tag.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
      return DEFAULT_INSTANCE;
    }


    /**
     * Frozen shared Tag holding the defaults.
     */
    private static final com.valrorio.meridian.trackProto.Tag DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Tag();
      // Freezes the default; Tag's MAKE_IMMUTABLE has nothing to change, but the base class still
      // marks the instance.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.valrorio.meridian.trackProto.Tag getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<com.valrorio.meridian.trackProto.Tag> PARSER;

    public static com.google.protobuf.Parser<com.valrorio.meridian.trackProto.Tag> parser() {
      // Returns the lazily created shared parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view of ZoneEvent: an action as raw number or constant, and a zone id.
   */
  public interface ZoneEventOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>ZoneEvent.Action action = 1;</code>
     */
    int getActionValue();
    /**
     * <code>ZoneEvent.Action action = 1;</code>
     */
    com.valrorio.meridian.trackProto.ZoneEvent.Action getAction();

    /**
     * <code>uint64 zone_id = 2;</code>
     */
    long getZoneId();
  }
  /**
   * Two-field message used as AssetUpdate's field 21: an Action enum (field 1, varint tag 8) and
   * an unsigned 64-bit zone id (field 2, varint tag 16). Both fields default to zero, so an EXIT
   * event for zone 0 serializes to no bytes at all.
   */
  public  static final class ZoneEvent extends
      com.google.protobuf.GeneratedMessageLite<
          ZoneEvent, ZoneEvent.Builder> implements
      ZoneEventOrBuilder {
    /**
     * Empty body: both fields are primitives whose Java defaults, 0 and 0L, are also their
     * protobuf defaults.
     */
    private ZoneEvent() {
    }
    /**
     * EXIT is number 0, the default, so it is never written; ENTER is 1.
     */
    public enum Action
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * <code>EXIT = 0;</code>
       */
      EXIT(0),
      /**
       * <code>ENTER = 1;</code>
       */
      ENTER(1),
      /**
       * Returned by getAction for any stored number other than 0 or 1.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>EXIT = 0;</code>
       */
      public static final int EXIT_VALUE = 0;
      /**
       * <code>ENTER = 1;</code>
       */
      public static final int ENTER_VALUE = 1;


      public final int getNumber() {
        // Returns the constant's fixed wire number.
        return value;
      }

      @java.lang.Deprecated
      public static Action valueOf(int value) {
        // Deprecated alias for forNumber; returns null for unknown numbers.
        return forNumber(value);
      }

      /**
       * 0 gives EXIT, 1 gives ENTER, and every other number gives null.
       */
      public static Action forNumber(int value) {
        switch (value) {
          case 0: return EXIT;
          case 1: return ENTER;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<Action>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lookup map that forwards to forNumber.
       */
      private static final com.google.protobuf.Internal.EnumLiteMap<
          Action> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Action>() {
              public Action findValueByNumber(int number) {
                return Action.forNumber(number);
              }
            };

      private final int value;

      private Action(int value) {
        this.value = value;
      }
    }

    public static final int ACTION_FIELD_NUMBER = 1;
    /**
     * Raw number as read or set; unknown numbers are kept.
     */
    private int action_;
    /**
     * <code>ZoneEvent.Action action = 1;</code>
     */
    public int getActionValue() {
      // May return numbers outside EXIT and ENTER.
      return action_;
    }
    /**
     * <code>ZoneEvent.Action action = 1;</code>
     */
    public com.valrorio.meridian.trackProto.ZoneEvent.Action getAction() {
      // forNumber yields null for unknown numbers.
      com.valrorio.meridian.trackProto.ZoneEvent.Action result = com.valrorio.meridian.trackProto.ZoneEvent.Action.forNumber(action_);
      // Falls back to UNRECOGNIZED, so this getter never returns null; a stored 3 gives
      // UNRECOGNIZED.
      return result == null ? com.valrorio.meridian.trackProto.ZoneEvent.Action.UNRECOGNIZED : result;
    }
    /**
     * <code>ZoneEvent.Action action = 1;</code>
     */
    private void setActionValue(int value) {
        // Any int is stored without checks and written back as given.
        action_ = value;
    }
    /**
     * <code>ZoneEvent.Action action = 1;</code>
     */
    private void setAction(com.valrorio.meridian.trackProto.ZoneEvent.Action value) {
      // Null is refused before getNumber is called.
      if (value == null) {
    throw new NullPointerException();
  }
  
      // Stores the constant's number, 0 or 1.
      action_ = value.getNumber();
    }
    /**
     * <code>ZoneEvent.Action action = 1;</code>
     */
    private void clearAction() {
      
      // 0 is EXIT, so a cleared action and an EXIT action cannot be told apart.
      action_ = 0;
    }

    /**
     * Declared uint64 on the wire but held in a signed long: a wire value of 2^63 reads as
     * Long.MIN_VALUE, and Long.toUnsignedString shows the unsigned value.
     */
    public static final int ZONE_ID_FIELD_NUMBER = 2;
    /**
     * Zero means unset and is not written.
     */
    private long zoneId_;
    /**
     * <code>uint64 zone_id = 2;</code>
     */
    public long getZoneId() {
      return zoneId_;
    }
    /**
     * <code>uint64 zone_id = 2;</code>
     */
    private void setZoneId(long value) {
      
      // Any long is accepted; negative longs stand for unsigned values of 2^63 and above.
      zoneId_ = value;
    }
    /**
     * <code>uint64 zone_id = 2;</code>
     */
    private void clearZoneId() {
      
      // Resets to 0L, which writeTo omits.
      zoneId_ = 0L;
    }

    /**
     * Writes action then zone id, skipping each when zero; getSerializedSize mirrors these
     * conditions.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Skips action when it equals EXIT's number, 0.
      if (action_ != Action.EXIT.getNumber()) {
        output.writeEnum(1, action_);
      }
      if (zoneId_ != 0L) {
        // writeUInt64 writes the long's 64 bits as an unsigned varint, so a negative long takes 10
        // bytes.
        output.writeUInt64(2, zoneId_);
      }
    }

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached size once computed.
      if (size != -1) return size;

      size = 0;
      if (action_ != Action.EXIT.getNumber()) {
        // ENTER (1) costs 1 tag byte plus 1 value byte.
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, action_);
      }
      if (zoneId_ != 0L) {
        // Example: zone id 300 needs a two-byte varint, so this adds 1 + 2 = 3.
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(2, zoneId_);
      }
      // Caches the total for the enclosing message's length prefix.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses one ZoneEvent; malformed input raises InvalidProtocolBufferException.
     */
    public static com.valrorio.meridian.trackProto.ZoneEvent parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.ZoneEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.ZoneEvent parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.ZoneEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.ZoneEvent parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.ZoneEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.ZoneEvent parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.ZoneEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Treats the whole stream as one ZoneEvent.
     */
    public static com.valrorio.meridian.trackProto.ZoneEvent parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.ZoneEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.ZoneEvent parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.ZoneEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then that many bytes.
     */
    public static com.valrorio.meridian.trackProto.ZoneEvent parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.ZoneEvent parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.ZoneEvent parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.ZoneEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.ZoneEvent parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.ZoneEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // A builder over a fresh mutable copy of the defaults.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.valrorio.meridian.trackProto.ZoneEvent prototype) {
      // Merges the prototype's non-zero fields into a new builder.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutable front end for ZoneEvent; mutators copy on write and return this.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.valrorio.meridian.trackProto.ZoneEvent, Builder> implements
        com.valrorio.meridian.trackProto.ZoneEventOrBuilder {
      // Construct using ZoneEvent.newBuilder()
      private Builder() {
        // Gets its own mutable instance, so DEFAULT_INSTANCE is never written.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>ZoneEvent.Action action = 1;</code>
       */
      public int getActionValue() {
        // Raw action number from the builder's instance.
        return instance.getActionValue();
      }
      /**
       * <code>ZoneEvent.Action action = 1;</code>
       */
      public Builder setActionValue(int value) {
        copyOnWrite();
        // Stores the number unchecked after copy-on-write.
        instance.setActionValue(value);
        return this;
      }
      /**
       * <code>ZoneEvent.Action action = 1;</code>
       */
      public com.valrorio.meridian.trackProto.ZoneEvent.Action getAction() {
        // Never null: unknown numbers map to UNRECOGNIZED.
        return instance.getAction();      }
      /**
       * <code>ZoneEvent.Action action = 1;</code>
       */
      public Builder setAction(com.valrorio.meridian.trackProto.ZoneEvent.Action value) {
        copyOnWrite();
        // Null throws from the message's setter after the copy.
        instance.setAction(value);
        return this;
      }
      /**
       * <code>ZoneEvent.Action action = 1;</code>
       */
      public Builder clearAction() {
	copyOnWrite();
        // Clearing sets EXIT's number, 0.
        instance.clearAction();
        return this;
      }

      /**
       * <code>uint64 zone_id = 2;</code>
       */
      public long getZoneId() {
        // Raw long, read as unsigned by the wire format.
        return instance.getZoneId();
      }
      /**
       * <code>uint64 zone_id = 2;</code>
       */
      public Builder setZoneId(long value) {
        copyOnWrite();
        // Stores the id after copy-on-write.
        instance.setZoneId(value);
        return this;
      }
      /**
       * <code>uint64 zone_id = 2;</code>
       */
      public Builder clearZoneId() {
	copyOnWrite();
        // Resets the id to 0, which is left off the wire.
        instance.clearZoneId();
        return this;
      }

    }
    /**
     * Runtime dispatch for ZoneEvent, laid out like the other message types.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh instance with action 0 and zone id 0.
          return new com.valrorio.meridian.trackProto.ZoneEvent();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // Nothing to freeze: both fields are primitives.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.valrorio.meridian.trackProto.ZoneEvent other = (com.valrorio.meridian.trackProto.ZoneEvent) arg1;
          // Action 0 counts as unset in a merge, so merging an EXIT never replaces an ENTER
          // already here.
          action_ = visitor.visitInt(action_ != 0, action_,
              other.action_ != 0, other.action_);
          // A zero zone id in other leaves ours unchanged.
          zoneId_ = visitor.visitLong(zoneId_ != 0L, zoneId_,
              other.zoneId_ != 0L, other.zoneId_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // 0 at the end of input ends the loop.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Unknown tags are skipped and dropped.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 as a varint; the number is stored without a range check.
                case 8: {
                      int rawValue = input.readEnum();
	
			// Unknown actions survive and getAction reports them as UNRECOGNIZED.
			action_ = rawValue;
                  break;
                }
		// Tag 16 is field 2 as a varint read into a long; values above Long.MAX_VALUE come out
		// negative.
		case 16: {

			zoneId_ = input.readUInt64();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaches the partial ZoneEvent and wraps the exception.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
          // Leaves the switch after a clean read.
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked creation of the shared parser, locked on ZoneEvent's class.
          if (PARSER == null) {    synchronized (com.valrorio.meridian.trackProto.ZoneEvent.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
      return DEFAULT_INSTANCE;
    }


    /**
     * Frozen shared ZoneEvent holding the defaults.
     */
    private static final com.valrorio.meridian.trackProto.ZoneEvent DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new ZoneEvent();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.valrorio.meridian.trackProto.ZoneEvent getDefaultInstance() {
      // Returns the shared default instance.
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<com.valrorio.meridian.trackProto.ZoneEvent> PARSER;

    public static com.google.protobuf.Parser<com.valrorio.meridian.trackProto.ZoneEvent> parser() {
      // Returns the lazily created shared parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view of MapEvent: an action and a map id string.
   */
  public interface MapEventOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>MapEvent.Action action = 1;</code>
     */
    int getActionValue();
    /**
     * <code>MapEvent.Action action = 1;</code>
     */
    com.valrorio.meridian.trackProto.MapEvent.Action getAction();

    /**
     * <code>string map_id = 2;</code>
     */
    java.lang.String getMapId();
    /**
     * <code>string map_id = 2;</code>
     */
    com.google.protobuf.ByteString
        getMapIdBytes();
  }
  /**
   * Message used as AssetUpdate's field 22: an Action (field 1, tag 8) and a map id string (field
   * 2, tag 18). Its Action enum is a separate type from ZoneEvent.Action even though both define
   * EXIT = 0 and ENTER = 1.
   */
  public  static final class MapEvent extends
      com.google.protobuf.GeneratedMessageLite<
          MapEvent, MapEvent.Builder> implements
      MapEventOrBuilder {
    /**
     * The map id starts empty; the action is left at 0, EXIT.
     */
    private MapEvent() {
      mapId_ = "";
    }
    /**
     * EXIT, number 0, is the default and is never written; ENTER is 1.
     */
    public enum Action
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * <code>EXIT = 0;</code>
       */
      EXIT(0),
      /**
       * <code>ENTER = 1;</code>
       */
      ENTER(1),
      /**
       * Returned by getAction for stored numbers other than 0 and 1.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>EXIT = 0;</code>
       */
      public static final int EXIT_VALUE = 0;
      /**
       * <code>ENTER = 1;</code>
       */
      public static final int ENTER_VALUE = 1;


      public final int getNumber() {
        // Returns the fixed wire number.
        return value;
      }

      @java.lang.Deprecated
      public static Action valueOf(int value) {
        // Deprecated alias for forNumber; unknown numbers give null.
        return forNumber(value);
      }

      /**
       * 0 gives EXIT, 1 gives ENTER, anything else gives null.
       */
      public static Action forNumber(int value) {
        switch (value) {
          case 0: return EXIT;
          case 1: return ENTER;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<Action>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lookup map forwarding to forNumber.
       */
      private static final com.google.protobuf.Internal.EnumLiteMap<
          Action> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Action>() {
              public Action findValueByNumber(int number) {
                return Action.forNumber(number);
              }
            };

      private final int value;

      private Action(int value) {
        this.value = value;
      }
    }

    public static final int ACTION_FIELD_NUMBER = 1;
    /**
     * Raw number, kept even when it has no constant.
     */
    private int action_;
    /**
     * <code>MapEvent.Action action = 1;</code>
     */
    public int getActionValue() {
      return action_;
    }
    /**
     * <code>MapEvent.Action action = 1;</code>
     */
    public com.valrorio.meridian.trackProto.MapEvent.Action getAction() {
      // forNumber returns null for unknown numbers.
      com.valrorio.meridian.trackProto.MapEvent.Action result = com.valrorio.meridian.trackProto.MapEvent.Action.forNumber(action_);
      // Substitutes UNRECOGNIZED for null, so callers always get a constant.
      return result == null ? com.valrorio.meridian.trackProto.MapEvent.Action.UNRECOGNIZED : result;
    }
    /**
     * <code>MapEvent.Action action = 1;</code>
     */
    private void setActionValue(int value) {
        // Stores any int unchecked.
        action_ = value;
    }
    /**
     * <code>MapEvent.Action action = 1;</code>
     */
    private void setAction(com.valrorio.meridian.trackProto.MapEvent.Action value) {
      // Null is refused before getNumber is called.
      if (value == null) {
    throw new NullPointerException();
  }
  
      // Stores the constant's number.
      action_ = value.getNumber();
    }
    /**
     * <code>MapEvent.Action action = 1;</code>
     */
    private void clearAction() {
      
      // Resets to EXIT's number, 0.
      action_ = 0;
    }

    public static final int MAP_ID_FIELD_NUMBER = 2;
    /**
     * Never null; every assignment supplies a String.
     */
    private java.lang.String mapId_;
    /**
     * <code>string map_id = 2;</code>
     */
    public java.lang.String getMapId() {
      return mapId_;
    }
    /**
     * <code>string map_id = 2;</code>
     */
    public com.google.protobuf.ByteString
        getMapIdBytes() {
      // Encodes mapId_ to a new ByteString per call.
      return com.google.protobuf.ByteString.copyFromUtf8(mapId_);
    }
    /**
     * <code>string map_id = 2;</code>
     */
    private void setMapId(
        java.lang.String value) {
      // Null is refused so isEmpty in writeTo is safe.
      if (value == null) {
    throw new NullPointerException();
  }
  
      mapId_ = value;
    }
    /**
     * <code>string map_id = 2;</code>
     */
    private void clearMapId() {
      
      // Restores the default instance's value; field 2 is then omitted.
      mapId_ = getDefaultInstance().getMapId();
    }
    /**
     * <code>string map_id = 2;</code>
     */
    private void setMapIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 throws before mapId_ changes.
  checkByteStringIsUtf8(value);
      mapId_ = value.toStringUtf8();
    }

    /**
     * Writes action then map id, skipping defaults; must stay in step with getSerializedSize.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // EXIT, number 0, is not written.
      if (action_ != Action.EXIT.getNumber()) {
        output.writeEnum(1, action_);
      }
      // An empty map id is omitted and reads back as empty.
      if (!mapId_.isEmpty()) {
        output.writeString(2, getMapId());
      }
    }

    /**
     * Example: ENTER with map id m1 is (1 + 1) + (1 + 1 + 2) = 6 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // -1 marks a size not yet computed.
      if (size != -1) return size;

      size = 0;
      if (action_ != Action.EXIT.getNumber()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, action_);
      }
      if (!mapId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getMapId());
      }
      // Caches the total for the enclosing AssetUpdate.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses one MapEvent; malformed input raises InvalidProtocolBufferException.
     */
    public static com.valrorio.meridian.trackProto.MapEvent parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.MapEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.MapEvent parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.MapEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.MapEvent parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.MapEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.MapEvent parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.MapEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Treats the whole stream as one MapEvent.
     */
    public static com.valrorio.meridian.trackProto.MapEvent parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.MapEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.MapEvent parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.MapEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then that many bytes.
     */
    public static com.valrorio.meridian.trackProto.MapEvent parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.MapEvent parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.MapEvent parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.MapEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.MapEvent parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.MapEvent) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // A builder over a fresh mutable copy of the defaults.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.valrorio.meridian.trackProto.MapEvent prototype) {
      // Merges the prototype's non-default fields into a new builder.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutable front end for MapEvent; mutators copy on write and return this.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.valrorio.meridian.trackProto.MapEvent, Builder> implements
        com.valrorio.meridian.trackProto.MapEventOrBuilder {
      // Construct using MapEvent.newBuilder()
      private Builder() {
        // Gets its own mutable instance, leaving DEFAULT_INSTANCE untouched.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>MapEvent.Action action = 1;</code>
       */
      public int getActionValue() {
        // Raw action number from the builder's instance.
        return instance.getActionValue();
      }
      /**
       * <code>MapEvent.Action action = 1;</code>
       */
      public Builder setActionValue(int value) {
        copyOnWrite();
        // Stores the number unchecked after copy-on-write.
        instance.setActionValue(value);
        return this;
      }
      /**
       * <code>MapEvent.Action action = 1;</code>
       */
      public com.valrorio.meridian.trackProto.MapEvent.Action getAction() {
        // Never null; unknown numbers become UNRECOGNIZED.
        return instance.getAction();      }
      /**
       * <code>MapEvent.Action action = 1;</code>
       */
      public Builder setAction(com.valrorio.meridian.trackProto.MapEvent.Action value) {
        copyOnWrite();
        // Null throws from the message's setter.
        instance.setAction(value);
        return this;
      }
      /**
       * <code>MapEvent.Action action = 1;</code>
       */
      public Builder clearAction() {
	copyOnWrite();
        // Clearing sets EXIT.
        instance.clearAction();
        return this;
      }

      /**
       * <code>string map_id = 2;</code>
       */
      public java.lang.String getMapId() {
        // Map id held by the builder's instance.
        return instance.getMapId();
      }
      /**
       * <code>string map_id = 2;</code>
       */
      public com.google.protobuf.ByteString
          getMapIdBytes() {
        return instance.getMapIdBytes();
      }
      /**
       * <code>string map_id = 2;</code>
       */
      public Builder setMapId(
          java.lang.String value) {
        copyOnWrite();
        // Copies on write, then rejects null in the message's setter.
        instance.setMapId(value);
        return this;
      }
      /**
       * <code>string map_id = 2;</code>
       */
      public Builder clearMapId() {
	copyOnWrite();
        // Restores the default map id.
        instance.clearMapId();
        return this;
      }
      /**
       * <code>string map_id = 2;</code>
       */
      public Builder setMapIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // UTF-8 is validated by the message's setter.
        instance.setMapIdBytes(value);
        return this;
      }

    }
    /**
     * Runtime dispatch for MapEvent, laid out like the other types.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh instance with action 0 and an empty map id.
          return new com.valrorio.meridian.trackProto.MapEvent();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // Nothing to freeze: no repeated fields.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.valrorio.meridian.trackProto.MapEvent other = (com.valrorio.meridian.trackProto.MapEvent) arg1;
          // Action 0 counts as unset when merging.
          action_ = visitor.visitInt(action_ != 0, action_,
              other.action_ != 0, other.action_);
          // A non-empty map id in other replaces ours on merge.
          mapId_ = visitor.visitString(!mapId_.isEmpty(), mapId_,
              !other.mapId_.isEmpty(), other.mapId_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // 0 at the end of input ends the loop.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Unknown tags are skipped and dropped.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 as a varint, stored unchecked.
                case 8: {
                      int rawValue = input.readEnum();
	
			action_ = rawValue;
                  break;
                }
		// Tag 18 is field 2, a UTF-8 string; the last occurrence wins.
		case 18: {
  		  mapId_ = input.readStringRequireUtf8();

                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaches the partial MapEvent and wraps the exception.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
          // Leaves the switch after a clean read.
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked creation of the shared parser, locked on MapEvent's class.
          if (PARSER == null) {    synchronized (com.valrorio.meridian.trackProto.MapEvent.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
      return DEFAULT_INSTANCE;
    }


    /**
     * Frozen shared MapEvent holding the defaults.
     */
    private static final com.valrorio.meridian.trackProto.MapEvent DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new MapEvent();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.valrorio.meridian.trackProto.MapEvent getDefaultInstance() {
      // Returns the shared default instance.
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<com.valrorio.meridian.trackProto.MapEvent> PARSER;

    public static com.google.protobuf.Parser<com.valrorio.meridian.trackProto.MapEvent> parser() {
      // Returns the lazily created shared parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view of AssetUpdateList's single repeated field.
   */
  public interface AssetUpdateListOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    java.util.List<com.valrorio.meridian.trackProto.AssetUpdate> 
        getAssetUpdatesList();
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    com.valrorio.meridian.trackProto.AssetUpdate getAssetUpdates(int index);
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    int getAssetUpdatesCount();
  }
  /**
   * Wrapper holding a sequence of AssetUpdate messages as repeated field 1 (tag 10). The list is
   * its only content, so an empty wrapper serializes to zero bytes, and each element is written as
   * a nested, length-prefixed AssetUpdate.
   */
  public  static final class AssetUpdateList extends
      com.google.protobuf.GeneratedMessageLite<
          AssetUpdateList, AssetUpdateList.Builder> implements
      AssetUpdateListOrBuilder {
    /**
     * Starts with the shared empty list, copied on the first write.
     */
    private AssetUpdateList() {
      assetUpdates_ = emptyProtobufList();
    }
    public static final int ASSET_UPDATES_FIELD_NUMBER = 1;
    /**
     * Frozen by MAKE_IMMUTABLE; mutators replace it with a private copy through
     * ensureAssetUpdatesMutable.
     */
    private com.google.protobuf.Internal.ProtobufList<com.valrorio.meridian.trackProto.AssetUpdate> assetUpdates_;
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    public java.util.List<com.valrorio.meridian.trackProto.AssetUpdate> getAssetUpdatesList() {
      // Returns the internal list, not a copy.
      return assetUpdates_;
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    public java.util.List<? extends com.valrorio.meridian.trackProto.AssetUpdateOrBuilder> getAssetUpdatesOrBuilderList(
        ) {
      // Same object as getAssetUpdatesList under a wildcard type.
      return assetUpdates_;
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    public int getAssetUpdatesCount() {
      // 0 for a new or cleared list.
      return assetUpdates_.size();
    }/**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    public com.valrorio.meridian.trackProto.AssetUpdate getAssetUpdates(int index) {
      // Out-of-range indexes throw IndexOutOfBoundsException.
      return assetUpdates_.get(index);
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    public com.valrorio.meridian.trackProto.AssetUpdateOrBuilder getAssetUpdatesOrBuilder(
        int index) {
      return assetUpdates_.get(index);
    }
    /**
     * Copy-on-first-write guard called by every mutator here except clearAssetUpdates.
     */
    private void ensureAssetUpdatesMutable() {
      if (!assetUpdates_.isModifiable()) {
        assetUpdates_ = mutableCopy(assetUpdates_);
       }
    }

    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    private void setAssetUpdates(
        int index, com.valrorio.meridian.trackProto.AssetUpdate value) {
      // Null is refused before any copying.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureAssetUpdatesMutable();
      // Replaces an existing element only.
      assetUpdates_.set(index, value);
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    private void setAssetUpdates(
        int index, com.valrorio.meridian.trackProto.AssetUpdate.Builder builderForValue) {
      ensureAssetUpdatesMutable();
      // Builds the AssetUpdate now; later builder edits are not seen.
      assetUpdates_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    private void addAssetUpdates(com.valrorio.meridian.trackProto.AssetUpdate value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureAssetUpdatesMutable();
      // Appends, preserving order on the wire.
      assetUpdates_.add(value);
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    private void addAssetUpdates(
        int index, com.valrorio.meridian.trackProto.AssetUpdate value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureAssetUpdatesMutable();
      // Inserts at index; index equal to the count appends.
      assetUpdates_.add(index, value);
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    private void addAssetUpdates(
        com.valrorio.meridian.trackProto.AssetUpdate.Builder builderForValue) {
      ensureAssetUpdatesMutable();
      // Appends a snapshot built from the builder.
      assetUpdates_.add(builderForValue.build());
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    private void addAssetUpdates(
        int index, com.valrorio.meridian.trackProto.AssetUpdate.Builder builderForValue) {
      ensureAssetUpdatesMutable();
      // Builds and inserts at index.
      assetUpdates_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    private void addAllAssetUpdates(
        java.lang.Iterable<? extends com.valrorio.meridian.trackProto.AssetUpdate> values) {
      ensureAssetUpdatesMutable();
      // Null elements make addAll throw NullPointerException.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, assetUpdates_);
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    private void clearAssetUpdates() {
      // Installs the shared empty list instead of emptying the current one.
      assetUpdates_ = emptyProtobufList();
    }
    /**
     * <code>repeated AssetUpdate asset_updates = 1;</code>
     */
    private void removeAssetUpdates(int index) {
      ensureAssetUpdatesMutable();
      // Removes by position; later elements shift left.
      assetUpdates_.remove(index);
    }

    /**
     * Writes each update under field 1 in list order; writeMessage uses each element's cached
     * getSerializedSize for its length prefix.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      for (int i = 0; i < assetUpdates_.size(); i++) {
        output.writeMessage(1, assetUpdates_.get(i));
      }
    }

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached size once computed.
      if (size != -1) return size;

      size = 0;
      for (int i = 0; i < assetUpdates_.size(); i++) {
        // Each element adds 1 tag byte, its length varint and its body: a 150-byte update adds 1 +
        // 2 + 150 = 153.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, assetUpdates_.get(i));
      }
      // Caches the total.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses a whole AssetUpdateList; malformed input raises InvalidProtocolBufferException.
     */
    public static com.valrorio.meridian.trackProto.AssetUpdateList parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetUpdateList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdateList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetUpdateList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdateList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetUpdateList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdateList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetUpdateList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Treats the whole stream as one list message.
     */
    public static com.valrorio.meridian.trackProto.AssetUpdateList parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetUpdateList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdateList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetUpdateList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then that many bytes.
     */
    public static com.valrorio.meridian.trackProto.AssetUpdateList parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdateList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdateList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetUpdateList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetUpdateList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetUpdateList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // A builder over a fresh mutable copy of the empty list.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.valrorio.meridian.trackProto.AssetUpdateList prototype) {
      // Copies the prototype's updates into a new builder by appending them.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutable front end for AssetUpdateList; every mutator copies on write first.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.valrorio.meridian.trackProto.AssetUpdateList, Builder> implements
        com.valrorio.meridian.trackProto.AssetUpdateListOrBuilder {
      // Construct using AssetUpdateList.newBuilder()
      private Builder() {
        // Obtains its own mutable instance from the default.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public java.util.List<com.valrorio.meridian.trackProto.AssetUpdate> getAssetUpdatesList() {
        // Unmodifiable view over the list object current at this call; a later copy-on-write
        // replacement is not reflected.
        return java.util.Collections.unmodifiableList(
            instance.getAssetUpdatesList());
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public int getAssetUpdatesCount() {
        // Counts the updates in the builder's instance.
        return instance.getAssetUpdatesCount();
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public com.valrorio.meridian.trackProto.AssetUpdate getAssetUpdates(int index) {
        return instance.getAssetUpdates(index);
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public Builder setAssetUpdates(
          int index, com.valrorio.meridian.trackProto.AssetUpdate value) {
        copyOnWrite();
        // Replaces the update at index; null throws.
        instance.setAssetUpdates(index, value);
        return this;
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public Builder setAssetUpdates(
          int index, com.valrorio.meridian.trackProto.AssetUpdate.Builder builderForValue) {
        copyOnWrite();
        // Builds the update now and stores it at index.
        instance.setAssetUpdates(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public Builder addAssetUpdates(com.valrorio.meridian.trackProto.AssetUpdate value) {
        copyOnWrite();
        // Appends an update; null throws.
        instance.addAssetUpdates(value);
        return this;
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public Builder addAssetUpdates(
          int index, com.valrorio.meridian.trackProto.AssetUpdate value) {
        copyOnWrite();
        // Inserts at index, shifting later updates.
        instance.addAssetUpdates(index, value);
        return this;
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public Builder addAssetUpdates(
          com.valrorio.meridian.trackProto.AssetUpdate.Builder builderForValue) {
        copyOnWrite();
        // Appends a snapshot built from the builder.
        instance.addAssetUpdates(builderForValue);
        return this;
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public Builder addAssetUpdates(
          int index, com.valrorio.meridian.trackProto.AssetUpdate.Builder builderForValue) {
        copyOnWrite();
        // Builds and inserts at index.
        instance.addAssetUpdates(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public Builder addAllAssetUpdates(
          java.lang.Iterable<? extends com.valrorio.meridian.trackProto.AssetUpdate> values) {
        copyOnWrite();
        // Appends all in order; a null element throws.
        instance.addAllAssetUpdates(values);
        return this;
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public Builder clearAssetUpdates() {
        copyOnWrite();
        // Resets to the shared empty list.
        instance.clearAssetUpdates();
        return this;
      }
      /**
       * <code>repeated AssetUpdate asset_updates = 1;</code>
       */
      public Builder removeAssetUpdates(int index) {
        copyOnWrite();
        // Removes the update at index.
        instance.removeAssetUpdates(index);
        return this;
      }

    }
    /**
     * Runtime dispatch for AssetUpdateList.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh instance holding the shared empty list.
          return new com.valrorio.meridian.trackProto.AssetUpdateList();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the outer list only; this call does not reach into the AssetUpdate elements
          // themselves.
          assetUpdates_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.valrorio.meridian.trackProto.AssetUpdateList other = (com.valrorio.meridian.trackProto.AssetUpdateList) arg1;
          // With the merge visitor, other's updates are appended after ours; elements are not
          // merged with one another.
          assetUpdates_= visitor.visitList(assetUpdates_, other.assetUpdates_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // 0 at the end of input ends the loop.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Unknown tags are skipped and dropped.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1; each occurrence parses one nested AssetUpdate with its own
                // parser and appends it.
                case 10: {
                  // Copies first, since the list may be shared or frozen.
                  if (!assetUpdates_.isModifiable()) {
                    assetUpdates_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(assetUpdates_);
                  }
                  assetUpdates_.add(
                      input.readMessage(com.valrorio.meridian.trackProto.AssetUpdate.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaches the partial list and wraps the exception.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
          // Leaves the switch after a clean read.
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked creation of the shared parser, locked on AssetUpdateList's class.
          if (PARSER == null) {    synchronized (com.valrorio.meridian.trackProto.AssetUpdateList.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
      return DEFAULT_INSTANCE;
    }


    /**
     * Frozen shared empty list message.
     */
    private static final com.valrorio.meridian.trackProto.AssetUpdateList DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new AssetUpdateList();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.valrorio.meridian.trackProto.AssetUpdateList getDefaultInstance() {
      // Returns the shared default instance.
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<com.valrorio.meridian.trackProto.AssetUpdateList> PARSER;

    public static com.google.protobuf.Parser<com.valrorio.meridian.trackProto.AssetUpdateList> parser() {
      // Returns the lazily created shared parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view of AllAssetRequest's two strings.
   */
  public interface AllAssetRequestOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string location_id = 1;</code>
     */
    java.lang.String getLocationId();
    /**
     * <code>string location_id = 1;</code>
     */
    com.google.protobuf.ByteString
        getLocationIdBytes();

    /**
     * <code>string floor_id = 2;</code>
     */
    java.lang.String getFloorId();
    /**
     * <code>string floor_id = 2;</code>
     */
    com.google.protobuf.ByteString
        getFloorIdBytes();
  }
  /**
   * Two-string request message: a location id (field 1, tag 10) and a floor id (field 2, tag 18),
   * each left off the wire while empty.
   */
  public  static final class AllAssetRequest extends
      com.google.protobuf.GeneratedMessageLite<
          AllAssetRequest, AllAssetRequest.Builder> implements
      AllAssetRequestOrBuilder {
    /**
     * Both strings start empty, so a fresh request serializes to zero bytes.
     */
    private AllAssetRequest() {
      locationId_ = "";
      floorId_ = "";
    }
    public static final int LOCATION_ID_FIELD_NUMBER = 1;
    /**
     * Never null; every assignment supplies a String.
     */
    private java.lang.String locationId_;
    /**
     * <code>string location_id = 1;</code>
     */
    public java.lang.String getLocationId() {
      return locationId_;
    }
    /**
     * <code>string location_id = 1;</code>
     */
    public com.google.protobuf.ByteString
        getLocationIdBytes() {
      // Encodes locationId_ to a new ByteString per call.
      return com.google.protobuf.ByteString.copyFromUtf8(locationId_);
    }
    /**
     * <code>string location_id = 1;</code>
     */
    private void setLocationId(
        java.lang.String value) {
      // Null is refused before assignment.
      if (value == null) {
    throw new NullPointerException();
  }
  
      locationId_ = value;
    }
    /**
     * <code>string location_id = 1;</code>
     */
    private void clearLocationId() {
      
      // Restores the default; field 1 is then omitted.
      locationId_ = getDefaultInstance().getLocationId();
    }
    /**
     * <code>string location_id = 1;</code>
     */
    private void setLocationIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 throws before locationId_ changes.
  checkByteStringIsUtf8(value);
      locationId_ = value.toStringUtf8();
    }

    public static final int FLOOR_ID_FIELD_NUMBER = 2;
    /**
     * Never null, like locationId_.
     */
    private java.lang.String floorId_;
    /**
     * <code>string floor_id = 2;</code>
     */
    public java.lang.String getFloorId() {
      return floorId_;
    }
    /**
     * <code>string floor_id = 2;</code>
     */
    public com.google.protobuf.ByteString
        getFloorIdBytes() {
      // Encodes floorId_ to a new ByteString per call.
      return com.google.protobuf.ByteString.copyFromUtf8(floorId_);
    }
    /**
     * <code>string floor_id = 2;</code>
     */
    private void setFloorId(
        java.lang.String value) {
      // Null is refused before assignment.
      if (value == null) {
    throw new NullPointerException();
  }
  
      floorId_ = value;
    }
    /**
     * <code>string floor_id = 2;</code>
     */
    private void clearFloorId() {
      
      // Restores the default; field 2 is then omitted.
      floorId_ = getDefaultInstance().getFloorId();
    }
    /**
     * <code>string floor_id = 2;</code>
     */
    private void setFloorIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 throws before floorId_ changes.
  checkByteStringIsUtf8(value);
      floorId_ = value.toStringUtf8();
    }

    /**
     * Writes location then floor, skipping empty strings; getSerializedSize mirrors this.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (!locationId_.isEmpty()) {
        output.writeString(1, getLocationId());
      }
      if (!floorId_.isEmpty()) {
        output.writeString(2, getFloorId());
      }
    }

    /**
     * Example: location L with an empty floor gives 1 + 1 + 1 = 3 bytes, since the floor field is
     * skipped.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!locationId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getLocationId());
      }
      if (!floorId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getFloorId());
      }
      // Caches the total.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses one AllAssetRequest; malformed input raises InvalidProtocolBufferException.
     */
    public static com.valrorio.meridian.trackProto.AllAssetRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AllAssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.AllAssetRequest parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AllAssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.AllAssetRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AllAssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.AllAssetRequest parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AllAssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Treats the whole stream as one request.
     */
    public static com.valrorio.meridian.trackProto.AllAssetRequest parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AllAssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AllAssetRequest parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AllAssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then that many bytes.
     */
    public static com.valrorio.meridian.trackProto.AllAssetRequest parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AllAssetRequest parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.AllAssetRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AllAssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AllAssetRequest parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AllAssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // A builder over a fresh mutable copy of the defaults.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.valrorio.meridian.trackProto.AllAssetRequest prototype) {
      // Merges the prototype's non-empty strings into a new builder.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutable front end for AllAssetRequest; mutators copy on write and return this.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.valrorio.meridian.trackProto.AllAssetRequest, Builder> implements
        com.valrorio.meridian.trackProto.AllAssetRequestOrBuilder {
      // Construct using AllAssetRequest.newBuilder()
      private Builder() {
        // Obtains its own mutable instance from the default.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>string location_id = 1;</code>
       */
      public java.lang.String getLocationId() {
        return instance.getLocationId();
      }
      /**
       * <code>string location_id = 1;</code>
       */
      public com.google.protobuf.ByteString
          getLocationIdBytes() {
        return instance.getLocationIdBytes();
      }
      /**
       * <code>string location_id = 1;</code>
       */
      public Builder setLocationId(
          java.lang.String value) {
        copyOnWrite();
        // Copies on write, then rejects null in the message's setter.
        instance.setLocationId(value);
        return this;
      }
      /**
       * <code>string location_id = 1;</code>
       */
      public Builder clearLocationId() {
	copyOnWrite();
        // Restores the default location id.
        instance.clearLocationId();
        return this;
      }
      /**
       * <code>string location_id = 1;</code>
       */
      public Builder setLocationIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // UTF-8 is validated by the message's setter.
        instance.setLocationIdBytes(value);
        return this;
      }

      /**
       * <code>string floor_id = 2;</code>
       */
      public java.lang.String getFloorId() {
        return instance.getFloorId();
      }
      /**
       * <code>string floor_id = 2;</code>
       */
      public com.google.protobuf.ByteString
          getFloorIdBytes() {
        return instance.getFloorIdBytes();
      }
      /**
       * <code>string floor_id = 2;</code>
       */
      public Builder setFloorId(
          java.lang.String value) {
        copyOnWrite();
        // Copies on write before replacing the floor id.
        instance.setFloorId(value);
        return this;
      }
      /**
       * <code>string floor_id = 2;</code>
       */
      public Builder clearFloorId() {
	copyOnWrite();
        // Restores the default floor id.
        instance.clearFloorId();
        return this;
      }
      /**
       * <code>string floor_id = 2;</code>
       */
      public Builder setFloorIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Throws on malformed UTF-8 via the message's setter.
        instance.setFloorIdBytes(value);
        return this;
      }

    }
    /**
     * Runtime dispatch for AllAssetRequest.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.valrorio.meridian.trackProto.AllAssetRequest();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Nothing to freeze: only strings.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.valrorio.meridian.trackProto.AllAssetRequest other = (com.valrorio.meridian.trackProto.AllAssetRequest) arg1;
          // Non-empty strings in other replace ours on merge.
          locationId_ = visitor.visitString(!locationId_.isEmpty(), locationId_,
              !other.locationId_.isEmpty(), other.locationId_);
          floorId_ = visitor.visitString(!floorId_.isEmpty(), floorId_,
              !other.floorId_.isEmpty(), other.floorId_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // 0 at the end of input ends the loop.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Unknown tags are skipped and dropped.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1; the last occurrence wins.
                case 10: {
                  locationId_ = input.readStringRequireUtf8();

                  break;
                }
		// Tag 18 is field 2, the floor id.
		case 18: {
  		  floorId_ = input.readStringRequireUtf8();

                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaches the partial request and wraps the exception.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked creation of the shared parser, locked on AllAssetRequest's class.
          if (PARSER == null) {    synchronized (com.valrorio.meridian.trackProto.AllAssetRequest.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
      return DEFAULT_INSTANCE;
    }


    /**
     * Frozen shared request holding the defaults.
     */
    private static final com.valrorio.meridian.trackProto.AllAssetRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new AllAssetRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.valrorio.meridian.trackProto.AllAssetRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<com.valrorio.meridian.trackProto.AllAssetRequest> PARSER;

    public static com.google.protobuf.Parser<com.valrorio.meridian.trackProto.AllAssetRequest> parser() {
      // Returns the lazily created shared parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view of AssetRequest: resource kind, location id and resource id list.
   */
  public interface AssetRequestOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>AssetRequest.ResourceType resource_type = 1;</code>
     */
    int getResourceTypeValue();
    /**
     * <code>AssetRequest.ResourceType resource_type = 1;</code>
     */
    com.valrorio.meridian.trackProto.AssetRequest.ResourceType getResourceType();

    /**
     * <code>string location_id = 2;</code>
     */
    java.lang.String getLocationId();
    /**
     * <code>string location_id = 2;</code>
     */
    com.google.protobuf.ByteString
        getLocationIdBytes();

    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    java.util.List<java.lang.String>
        getResourceIdsList();
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    int getResourceIdsCount();
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    java.lang.String getResourceIds(int index);
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    com.google.protobuf.ByteString
        getResourceIdsBytes(int index);
  }
  /**
   * Request message combining a resource kind (field 1, enum, tag 8), a location id (field 2, tag
   * 18) and any number of resource id strings (field 3, tag 26). The kind defaults to LOCATION, so
   * a request for that kind carries no field 1 on the wire.
   */
  public  static final class AssetRequest extends
      com.google.protobuf.GeneratedMessageLite<
          AssetRequest, AssetRequest.Builder> implements
      AssetRequestOrBuilder {
    /**
     * resourceType_ is left at 0, which is LOCATION.
     */
    private AssetRequest() {
      locationId_ = "";
      resourceIds_ = emptyProtobufList();
    }
    /**
     * Five resource kinds numbered 0 to 4; LOCATION, number 0, is the default.
     */
    public enum ResourceType
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * <code>LOCATION = 0;</code>
       */
      LOCATION(0),
      /**
       * <code>TAG = 1;</code>
       */
      TAG(1),
      /**
       * <code>FLOOR = 2;</code>
       */
      FLOOR(2),
      /**
       * <code>LABEL = 3;</code>
       */
      LABEL(3),
      /**
       * <code>ZONE = 4;</code>
       */
      ZONE(4),
      /**
       * Returned by getResourceType for any stored number outside 0 to 4.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>LOCATION = 0;</code>
       */
      public static final int LOCATION_VALUE = 0;
      /**
       * <code>TAG = 1;</code>
       */
      public static final int TAG_VALUE = 1;
      /**
       * <code>FLOOR = 2;</code>
       */
      public static final int FLOOR_VALUE = 2;
      /**
       * <code>LABEL = 3;</code>
       */
      public static final int LABEL_VALUE = 3;
      /**
       * <code>ZONE = 4;</code>
       */
      public static final int ZONE_VALUE = 4;


      public final int getNumber() {
        // Returns the fixed wire number.
        return value;
      }

      @java.lang.Deprecated
      public static ResourceType valueOf(int value) {
        // Deprecated alias for forNumber; unknown numbers give null.
        return forNumber(value);
      }

      /**
       * Example: 2 gives FLOOR, 4 gives ZONE, and 5 or -1 give null.
       */
      public static ResourceType forNumber(int value) {
        switch (value) {
          case 0: return LOCATION;
          case 1: return TAG;
          case 2: return FLOOR;
          case 3: return LABEL;
          case 4: return ZONE;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<ResourceType>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lookup map forwarding to forNumber.
       */
      private static final com.google.protobuf.Internal.EnumLiteMap<
          ResourceType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<ResourceType>() {
              public ResourceType findValueByNumber(int number) {
                return ResourceType.forNumber(number);
              }
            };

      private final int value;

      private ResourceType(int value) {
        this.value = value;
      }
    }

    private int bitField0_;
    public static final int RESOURCE_TYPE_FIELD_NUMBER = 1;
    /**
     * Raw number as set or parsed; values outside 0 to 4 are kept.
     */
    private int resourceType_;
    /**
     * <code>AssetRequest.ResourceType resource_type = 1;</code>
     */
    public int getResourceTypeValue() {
      // May return numbers without a constant.
      return resourceType_;
    }
    /**
     * <code>AssetRequest.ResourceType resource_type = 1;</code>
     */
    public com.valrorio.meridian.trackProto.AssetRequest.ResourceType getResourceType() {
      // forNumber returns null for unknown numbers.
      com.valrorio.meridian.trackProto.AssetRequest.ResourceType result = com.valrorio.meridian.trackProto.AssetRequest.ResourceType.forNumber(resourceType_);
      // Falls back to UNRECOGNIZED: a stored 7 reads as UNRECOGNIZED, never null.
      return result == null ? com.valrorio.meridian.trackProto.AssetRequest.ResourceType.UNRECOGNIZED : result;
    }
    /**
     * <code>AssetRequest.ResourceType resource_type = 1;</code>
     */
    private void setResourceTypeValue(int value) {
        // Any int is stored unchecked.
        resourceType_ = value;
    }
    /**
     * <code>AssetRequest.ResourceType resource_type = 1;</code>
     */
    private void setResourceType(com.valrorio.meridian.trackProto.AssetRequest.ResourceType value) {
      // Null is refused before getNumber is called.
      if (value == null) {
    throw new NullPointerException();
  }
  
      // Stores the constant's number, for example 3 for LABEL.
      resourceType_ = value.getNumber();
    }
    /**
     * <code>AssetRequest.ResourceType resource_type = 1;</code>
     */
    private void clearResourceType() {
      
      // Resets to LOCATION's number, 0.
      resourceType_ = 0;
    }

    public static final int LOCATION_ID_FIELD_NUMBER = 2;
    /**
     * Never null; every assignment supplies a String.
     */
    private java.lang.String locationId_;
    /**
     * <code>string location_id = 2;</code>
     */
    public java.lang.String getLocationId() {
      return locationId_;
    }
    /**
     * <code>string location_id = 2;</code>
     */
    public com.google.protobuf.ByteString
        getLocationIdBytes() {
      // Encodes locationId_ to a new ByteString per call.
      return com.google.protobuf.ByteString.copyFromUtf8(locationId_);
    }
    /**
     * <code>string location_id = 2;</code>
     */
    private void setLocationId(
        java.lang.String value) {
      // Null is refused before assignment.
      if (value == null) {
    throw new NullPointerException();
  }
  
      locationId_ = value;
    }
    /**
     * <code>string location_id = 2;</code>
     */
    private void clearLocationId() {
      
      // Restores the default; field 2 is then omitted.
      locationId_ = getDefaultInstance().getLocationId();
    }
    /**
     * <code>string location_id = 2;</code>
     */
    private void setLocationIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 throws before locationId_ changes.
  checkByteStringIsUtf8(value);
      locationId_ = value.toStringUtf8();
    }

    public static final int RESOURCE_IDS_FIELD_NUMBER = 3;
    /**
     * Starts as the shared empty list, is copied on first write, and is frozen by MAKE_IMMUTABLE.
     */
    private com.google.protobuf.Internal.ProtobufList<java.lang.String> resourceIds_;
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    public java.util.List<java.lang.String>
        getResourceIdsList() {
      // Returns the internal list, not a copy.
      return resourceIds_;
    }
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    public int getResourceIdsCount() {
      // 0 for a new or cleared request.
      return resourceIds_.size();
    }
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    public java.lang.String getResourceIds(int index) {
      // Out-of-range indexes throw from List.get.
      return resourceIds_.get(index);
    }
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    public com.google.protobuf.ByteString
        getResourceIdsBytes(int index) {
      // Encodes the indexed id to a new ByteString each call.
      return com.google.protobuf.ByteString.copyFromUtf8(
          resourceIds_.get(index));
    }
    /**
     * Copy-on-first-write guard called by every resource-id mutator except clearResourceIds.
     */
    private void ensureResourceIdsMutable() {
      if (!resourceIds_.isModifiable()) {
        resourceIds_ = mutableCopy(resourceIds_);
       }
    }

    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    private void setResourceIds(
        int index, java.lang.String value) {
      // Null elements are refused.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureResourceIdsMutable();
      // Replaces an existing position only.
      resourceIds_.set(index, value);
    }
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    private void addResourceIds(
        java.lang.String value) {
      // Null is refused before the list is copied.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureResourceIdsMutable();
      // Appends, keeping insertion order on the wire.
      resourceIds_.add(value);
    }
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    private void addAllResourceIds(
        java.lang.Iterable<java.lang.String> values) {
      ensureResourceIdsMutable();
      // Null elements make addAll throw NullPointerException.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, resourceIds_);
    }
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    private void clearResourceIds() {
      // Installs the shared empty list.
      resourceIds_ = emptyProtobufList();
    }
    /**
     * <code>repeated string resource_ids = 3;</code>
     */
    private void addResourceIdsBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // UTF-8 is validated before the list is copied, so bad bytes change nothing.
  checkByteStringIsUtf8(value);
      ensureResourceIdsMutable();
      // Stores the decoded String.
      resourceIds_.add(value.toStringUtf8());
    }

    /**
     * Writes kind, location and then each resource id in order; getSerializedSize mirrors these
     * conditions.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // LOCATION, number 0, is not written.
      if (resourceType_ != ResourceType.LOCATION.getNumber()) {
        output.writeEnum(1, resourceType_);
      }
      // An empty location id is omitted.
      if (!locationId_.isEmpty()) {
        output.writeString(2, getLocationId());
      }
      for (int i = 0; i < resourceIds_.size(); i++) {
        // Each id gets its own tag-26 entry; empty-string elements are still written.
        output.writeString(3, resourceIds_.get(i));
      }
    }

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached size once computed.
      if (size != -1) return size;

      size = 0;
      if (resourceType_ != ResourceType.LOCATION.getNumber()) {
        // A non-default kind costs 1 tag byte plus 1 value byte, for example ZONE (4).
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, resourceType_);
      }
      if (!locationId_.isEmpty()) {
        // Tag, length varint and UTF-8 bytes of the location id.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getLocationId());
      }
      {
        // Sums each id's length varint and bytes without tags.
        int dataSize = 0;
        for (int i = 0; i < resourceIds_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(resourceIds_.get(i));
        }
        size += dataSize;
        // Field 3's tag 26 fits in one varint byte, so each element adds one tag byte; for ids a
        // and bc the total is 5 data bytes plus 2 tag bytes, 7.
        size += 1 * getResourceIdsList().size();
      }
      // Caches the total for the enclosing AssetRequestList.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses one AssetRequest; malformed input raises InvalidProtocolBufferException.
     */
    public static com.valrorio.meridian.trackProto.AssetRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.AssetRequest parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.AssetRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.AssetRequest parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Treats the whole stream as one request.
     */
    public static com.valrorio.meridian.trackProto.AssetRequest parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetRequest parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then that many bytes.
     */
    public static com.valrorio.meridian.trackProto.AssetRequest parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetRequest parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.AssetRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetRequest parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetRequest) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // A builder over a fresh mutable copy of the defaults.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.valrorio.meridian.trackProto.AssetRequest prototype) {
      // Merges the prototype's non-default fields and appends its resource ids.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutable front end for AssetRequest; mutators copy on write and return this.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.valrorio.meridian.trackProto.AssetRequest, Builder> implements
        com.valrorio.meridian.trackProto.AssetRequestOrBuilder {
      // Construct using AssetRequest.newBuilder()
      private Builder() {
        // Obtains its own mutable instance from the default.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>AssetRequest.ResourceType resource_type = 1;</code>
       */
      public int getResourceTypeValue() {
        // Raw kind number from the builder's instance.
        return instance.getResourceTypeValue();
      }
      /**
       * <code>AssetRequest.ResourceType resource_type = 1;</code>
       */
      public Builder setResourceTypeValue(int value) {
        copyOnWrite();
        // Stores the number unchecked after copy-on-write.
        instance.setResourceTypeValue(value);
        return this;
      }
      /**
       * <code>AssetRequest.ResourceType resource_type = 1;</code>
       */
      public com.valrorio.meridian.trackProto.AssetRequest.ResourceType getResourceType() {
        // Never null; unknown numbers map to UNRECOGNIZED.
        return instance.getResourceType();      }
      /**
       * <code>AssetRequest.ResourceType resource_type = 1;</code>
       */
      public Builder setResourceType(com.valrorio.meridian.trackProto.AssetRequest.ResourceType value) {
        copyOnWrite();
        // Null throws from the message's setter.
        instance.setResourceType(value);
        return this;
      }
      /**
       * <code>AssetRequest.ResourceType resource_type = 1;</code>
       */
      public Builder clearResourceType() {
	copyOnWrite();
        // Clearing sets LOCATION.
        instance.clearResourceType();
        return this;
      }

      /**
       * <code>string location_id = 2;</code>
       */
      public java.lang.String getLocationId() {
        return instance.getLocationId();
      }
      /**
       * <code>string location_id = 2;</code>
       */
      public com.google.protobuf.ByteString
          getLocationIdBytes() {
        return instance.getLocationIdBytes();
      }
      /**
       * <code>string location_id = 2;</code>
       */
      public Builder setLocationId(
          java.lang.String value) {
        copyOnWrite();
        // Copies on write, then rejects null.
        instance.setLocationId(value);
        return this;
      }
      /**
       * <code>string location_id = 2;</code>
       */
      public Builder clearLocationId() {
	copyOnWrite();
        // Restores the default location id.
        instance.clearLocationId();
        return this;
      }
      /**
       * <code>string location_id = 2;</code>
       */
      public Builder setLocationIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // UTF-8 is validated by the message's setter.
        instance.setLocationIdBytes(value);
        return this;
      }

      /**
       * <code>repeated string resource_ids = 3;</code>
       */
      public java.util.List<java.lang.String>
          getResourceIdsList() {
        // Unmodifiable view over the list object current at this call; a later copy-on-write
        // replacement is not reflected.
        return java.util.Collections.unmodifiableList(
            instance.getResourceIdsList());
      }
      /**
       * <code>repeated string resource_ids = 3;</code>
       */
      public int getResourceIdsCount() {
        // Counts the builder's resource ids.
        return instance.getResourceIdsCount();
      }
      /**
       * <code>repeated string resource_ids = 3;</code>
       */
      public java.lang.String getResourceIds(int index) {
        return instance.getResourceIds(index);
      }
      /**
       * <code>repeated string resource_ids = 3;</code>
       */
      public com.google.protobuf.ByteString
          getResourceIdsBytes(int index) {
        // Encodes the indexed id on each call.
        return instance.getResourceIdsBytes(index);
      }
      /**
       * <code>repeated string resource_ids = 3;</code>
       */
      public Builder setResourceIds(
          int index, java.lang.String value) {
        copyOnWrite();
        // Replaces the id at index; null throws.
        instance.setResourceIds(index, value);
        return this;
      }
      /**
       * <code>repeated string resource_ids = 3;</code>
       */
      public Builder addResourceIds(
          java.lang.String value) {
        copyOnWrite();
        // Appends an id after copy-on-write; null throws.
        instance.addResourceIds(value);
        return this;
      }
      /**
       * <code>repeated string resource_ids = 3;</code>
       */
      public Builder addAllResourceIds(
          java.lang.Iterable<java.lang.String> values) {
        copyOnWrite();
        // Appends all ids in order; a null element throws.
        instance.addAllResourceIds(values);
        return this;
      }
      /**
       * <code>repeated string resource_ids = 3;</code>
       */
      public Builder clearResourceIds() {
        copyOnWrite();
        // Resets to the shared empty list.
        instance.clearResourceIds();
        return this;
      }
      /**
       * <code>repeated string resource_ids = 3;</code>
       */
      public Builder addResourceIdsBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Invalid UTF-8 throws before anything is appended.
        instance.addResourceIdsBytes(value);
        return this;
      }

    }
    /**
     * Runtime dispatch for AssetRequest.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh instance with kind 0, empty location and shared empty list.
          return new com.valrorio.meridian.trackProto.AssetRequest();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the resource id list; the other fields are already immutable.
          resourceIds_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.valrorio.meridian.trackProto.AssetRequest other = (com.valrorio.meridian.trackProto.AssetRequest) arg1;
          // Kind 0 counts as unset when merging, so merging a LOCATION request never overwrites
          // another kind.
          resourceType_ = visitor.visitInt(resourceType_ != 0, resourceType_,
              other.resourceType_ != 0, other.resourceType_);
          // A non-empty location in other replaces ours on merge.
          locationId_ = visitor.visitString(!locationId_.isEmpty(), locationId_,
              !other.locationId_.isEmpty(), other.locationId_);
          // With the merge visitor, other's ids are appended after ours.
          resourceIds_= visitor.visitList(resourceIds_, other.resourceIds_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // 0 at the end of input ends the loop.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Unknown tags are skipped and dropped.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 as a varint, stored unchecked.
                case 8: {
                      int rawValue = input.readEnum();
	
			resourceType_ = rawValue;
                  break;
                }
		// Tag 18 is field 2; the last occurrence wins.
		case 18: {
  		  locationId_ = input.readStringRequireUtf8();

                  break;
                }
		// Tag 26 is field 3; the string is validated before the list is copied and appended.
		case 26: {
  		  java.lang.String s = input.readStringRequireUtf8();
                  // Copies first, since the list may be shared or frozen.
                  if (!resourceIds_.isModifiable()) {
                    resourceIds_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(resourceIds_);
                  }
                  resourceIds_.add(s);
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaches the partial request and wraps the exception.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked creation of the shared parser, locked on AssetRequest's class.
          if (PARSER == null) {    synchronized (com.valrorio.meridian.trackProto.AssetRequest.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
      return DEFAULT_INSTANCE;
    }


    /**
     * Frozen shared request holding the defaults.
     */
    private static final com.valrorio.meridian.trackProto.AssetRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new AssetRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.valrorio.meridian.trackProto.AssetRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<com.valrorio.meridian.trackProto.AssetRequest> PARSER;

    public static com.google.protobuf.Parser<com.valrorio.meridian.trackProto.AssetRequest> parser() {
      // Returns the lazily created shared parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view of AssetRequestList's single repeated field.
   */
  public interface AssetRequestListOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    java.util.List<com.valrorio.meridian.trackProto.AssetRequest> 
        getAssetRequestsList();
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    com.valrorio.meridian.trackProto.AssetRequest getAssetRequests(int index);
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    int getAssetRequestsCount();
  }
  /**
   * Wrapper holding a sequence of AssetRequest messages as repeated field 1 (tag 10). An empty
   * wrapper serializes to zero bytes, and each element is written as a nested, length-prefixed
   * AssetRequest.
   */
  public  static final class AssetRequestList extends
      com.google.protobuf.GeneratedMessageLite<
          AssetRequestList, AssetRequestList.Builder> implements
      AssetRequestListOrBuilder {
    /**
     * Starts with the shared empty list, copied on the first write.
     */
    private AssetRequestList() {
      assetRequests_ = emptyProtobufList();
    }
    public static final int ASSET_REQUESTS_FIELD_NUMBER = 1;
    /**
     * Frozen by MAKE_IMMUTABLE; mutators go through ensureAssetRequestsMutable.
     */
    private com.google.protobuf.Internal.ProtobufList<com.valrorio.meridian.trackProto.AssetRequest> assetRequests_;
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    public java.util.List<com.valrorio.meridian.trackProto.AssetRequest> getAssetRequestsList() {
      // Returns the internal list, not a copy.
      return assetRequests_;
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    public java.util.List<? extends com.valrorio.meridian.trackProto.AssetRequestOrBuilder> getAssetRequestsOrBuilderList(
        ) {
      return assetRequests_;
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    public int getAssetRequestsCount() {
      // 0 for a new or cleared list.
      return assetRequests_.size();
    }/**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    public com.valrorio.meridian.trackProto.AssetRequest getAssetRequests(int index) {
      return assetRequests_.get(index);
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    public com.valrorio.meridian.trackProto.AssetRequestOrBuilder getAssetRequestsOrBuilder(
        int index) {
      return assetRequests_.get(index);
    }
    /**
     * Copy-on-first-write guard called by every mutator here except clearAssetRequests.
     */
    private void ensureAssetRequestsMutable() {
      if (!assetRequests_.isModifiable()) {
        assetRequests_ = mutableCopy(assetRequests_);
       }
    }

    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    private void setAssetRequests(
        int index, com.valrorio.meridian.trackProto.AssetRequest value) {
      // Null is refused before any copying.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureAssetRequestsMutable();
      assetRequests_.set(index, value);
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    private void setAssetRequests(
        int index, com.valrorio.meridian.trackProto.AssetRequest.Builder builderForValue) {
      ensureAssetRequestsMutable();
      // Builds the request now; later builder edits are not seen.
      assetRequests_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    private void addAssetRequests(com.valrorio.meridian.trackProto.AssetRequest value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureAssetRequestsMutable();
      // Appends, preserving order on the wire.
      assetRequests_.add(value);
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    private void addAssetRequests(
        int index, com.valrorio.meridian.trackProto.AssetRequest value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureAssetRequestsMutable();
      // Inserts at index; index equal to the count appends.
      assetRequests_.add(index, value);
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    private void addAssetRequests(
        com.valrorio.meridian.trackProto.AssetRequest.Builder builderForValue) {
      ensureAssetRequestsMutable();
      assetRequests_.add(builderForValue.build());
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    private void addAssetRequests(
        int index, com.valrorio.meridian.trackProto.AssetRequest.Builder builderForValue) {
      ensureAssetRequestsMutable();
      assetRequests_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    private void addAllAssetRequests(
        java.lang.Iterable<? extends com.valrorio.meridian.trackProto.AssetRequest> values) {
      ensureAssetRequestsMutable();
      // Null elements make addAll throw NullPointerException.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, assetRequests_);
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    private void clearAssetRequests() {
      // Installs the shared empty list instead of emptying the current one.
      assetRequests_ = emptyProtobufList();
    }
    /**
     * <code>repeated AssetRequest asset_requests = 1;</code>
     */
    private void removeAssetRequests(int index) {
      ensureAssetRequestsMutable();
      // Removes by position; later elements shift left.
      assetRequests_.remove(index);
    }

    /**
     * Writes each request under field 1 in list order, each with a length prefix from its cached
     * size.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      for (int i = 0; i < assetRequests_.size(); i++) {
        output.writeMessage(1, assetRequests_.get(i));
      }
    }

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached size once computed.
      if (size != -1) return size;

      size = 0;
      for (int i = 0; i < assetRequests_.size(); i++) {
        // Each element adds 1 tag byte, its length varint and its body: a 7-byte request adds 1 +
        // 1 + 7 = 9.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, assetRequests_.get(i));
      }
      // Caches the total.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses a whole AssetRequestList; malformed input raises InvalidProtocolBufferException.
     */
    public static com.valrorio.meridian.trackProto.AssetRequestList parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetRequestList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.AssetRequestList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetRequestList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.AssetRequestList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetRequestList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.valrorio.meridian.trackProto.AssetRequestList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return (com.valrorio.meridian.trackProto.AssetRequestList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Treats the whole stream as one list message.
     */
    public static com.valrorio.meridian.trackProto.AssetRequestList parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetRequestList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetRequestList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetRequestList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then that many bytes.
     */
    public static com.valrorio.meridian.trackProto.AssetRequestList parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetRequestList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.valrorio.meridian.trackProto.AssetRequestList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetRequestList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.valrorio.meridian.trackProto.AssetRequestList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return (com.valrorio.meridian.trackProto.AssetRequestList) com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // A builder over a fresh mutable copy of the empty list.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.valrorio.meridian.trackProto.AssetRequestList prototype) {
      // Copies the prototype's requests into a new builder by appending them.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutable front end for AssetRequestList; every mutator copies on write first.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.valrorio.meridian.trackProto.AssetRequestList, Builder> implements
        com.valrorio.meridian.trackProto.AssetRequestListOrBuilder {
      // Construct using AssetRequestList.newBuilder()
      private Builder() {
        // Obtains its own mutable instance from the default.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public java.util.List<com.valrorio.meridian.trackProto.AssetRequest> getAssetRequestsList() {
        // Unmodifiable view over the list object current at this call.
        return java.util.Collections.unmodifiableList(
            instance.getAssetRequestsList());
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public int getAssetRequestsCount() {
        return instance.getAssetRequestsCount();
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public com.valrorio.meridian.trackProto.AssetRequest getAssetRequests(int index) {
        return instance.getAssetRequests(index);
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public Builder setAssetRequests(
          int index, com.valrorio.meridian.trackProto.AssetRequest value) {
        copyOnWrite();
        // Replaces the request at index; null throws.
        instance.setAssetRequests(index, value);
        return this;
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public Builder setAssetRequests(
          int index, com.valrorio.meridian.trackProto.AssetRequest.Builder builderForValue) {
        copyOnWrite();
        instance.setAssetRequests(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public Builder addAssetRequests(com.valrorio.meridian.trackProto.AssetRequest value) {
        copyOnWrite();
        // Appends a request; null throws.
        instance.addAssetRequests(value);
        return this;
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public Builder addAssetRequests(
          int index, com.valrorio.meridian.trackProto.AssetRequest value) {
        copyOnWrite();
        instance.addAssetRequests(index, value);
        return this;
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public Builder addAssetRequests(
          com.valrorio.meridian.trackProto.AssetRequest.Builder builderForValue) {
        copyOnWrite();
        instance.addAssetRequests(builderForValue);
        return this;
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public Builder addAssetRequests(
          int index, com.valrorio.meridian.trackProto.AssetRequest.Builder builderForValue) {
        copyOnWrite();
        instance.addAssetRequests(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public Builder addAllAssetRequests(
          java.lang.Iterable<? extends com.valrorio.meridian.trackProto.AssetRequest> values) {
        copyOnWrite();
        // Appends all in order; a null element throws.
        instance.addAllAssetRequests(values);
        return this;
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public Builder clearAssetRequests() {
        copyOnWrite();
        // Resets to the shared empty list.
        instance.clearAssetRequests();
        return this;
      }
      /**
       * <code>repeated AssetRequest asset_requests = 1;</code>
       */
      public Builder removeAssetRequests(int index) {
        copyOnWrite();
        instance.removeAssetRequests(index);
        return this;
      }

    }
    /**
     * Runtime dispatch for AssetRequestList.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh instance holding the shared empty list.
          return new com.valrorio.meridian.trackProto.AssetRequestList();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the outer list only; the request elements are not touched by this call.
          assetRequests_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          com.valrorio.meridian.trackProto.AssetRequestList other = (com.valrorio.meridian.trackProto.AssetRequestList) arg1;
          // With the merge visitor, other's requests are appended after ours.
          assetRequests_= visitor.visitList(assetRequests_, other.assetRequests_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // 0 at the end of input ends the loop.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Unknown tags are skipped and dropped.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1; each occurrence parses one nested AssetRequest and appends
                // it.
                case 10: {
                  // Copies first, since the list may be shared or frozen.
                  if (!assetRequests_.isModifiable()) {
                    assetRequests_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(assetRequests_);
                  }
                  assetRequests_.add(
                      input.readMessage(com.valrorio.meridian.trackProto.AssetRequest.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaches the partial list and wraps the exception.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked creation of the shared parser, locked on AssetRequestList's class.
          if (PARSER == null) {    synchronized (com.valrorio.meridian.trackProto.AssetRequestList.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
      return DEFAULT_INSTANCE;
    }


    /**
     * Frozen shared empty list message.
     */
    private static final com.valrorio.meridian.trackProto.AssetRequestList DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new AssetRequestList();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.valrorio.meridian.trackProto.AssetRequestList getDefaultInstance() {
      // Returns the shared default instance.
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<com.valrorio.meridian.trackProto.AssetRequestList> PARSER;

    public static com.google.protobuf.Parser<com.valrorio.meridian.trackProto.AssetRequestList> parser() {
      // Returns the lazily created shared parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
