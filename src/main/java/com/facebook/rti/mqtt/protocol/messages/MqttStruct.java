/*
 * Collects the fields of one struct in memory and serializes them through a CompactWriter. A
 * caller creates an instance for an event type, chains setField calls that fill a map keyed by
 * FieldDescriptor, and then calls write. write picks the field list for that event type and emits
 * each field that is set in a fixed order, then writes a stop marker. Under ConnectMessage, other
 * MqttStruct values are nested singly or in lists, and they are written by calling their own write
 * on the same writer, so one writer carries the whole tree.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.serialization.CompactWriter;
import com.facebook.rti.common.serialization.FieldDescriptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MqttStruct {
    /**
     * Picks which field list write uses, and it is fixed at construction, so an instance always
     * serializes with the same layout whatever fields are put into it.
     */
    public final MqttConnect.EventType eventType;

    /**
     * A second setField with the same descriptor replaces the earlier value, and storing null
     * keeps the key but write skips it. write only looks up the MqttConnect constants listed for
     * this event type, so any other descriptor is stored but never written.
     */
    private final Map<FieldDescriptor<?>, Object> fields = new HashMap<>();

    /**
     * A fresh instance has no fields, so write on it emits only beginStruct, writeStop and
     * endStruct for a handled event type.
     */
    public MqttStruct(MqttConnect.EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Returns this so calls can chain, as in setField(MqttConnect.CLIENT_INFO_CLIENT_ID, 42L). T
     * ties the value to the descriptor only at compile time. write later casts each value to the
     * class its branch writes, so a value of the wrong class throws ClassCastException during
     * write, not here.
     */
    public <T> MqttStruct setField(FieldDescriptor<T> descriptor, T data) {
        fields.put(descriptor, data);
        return this;
    }

    /** Writes the header (type and id) of the given field. */
    public static <T> void writeField(CompactWriter writer, FieldDescriptor<T> descriptor)
            throws IOException {
        // Each use in write follows this header directly with one value write, or with a whole
        // nested struct, list or map.
        writer.writeField(descriptor.type, descriptor.fieldId);
    }

    /**
     * A nested struct, list or map still counts as one field: its header, then its whole body,
     * then a flush. IOException comes from the writer, and also from GetIrisDiffs when lastSeqId
     * is missing.
     */
    @SuppressWarnings("unchecked")
    public void write(CompactWriter writer) throws IOException {
        // Writes the fields known for this event type as one struct; fields that were not set
        // or are null are skipped.
        switch (eventType) {
            // Fields go out in this block order, not in the order of the setField calls. With only
            // the user id and then the client id set, the output is beginStruct, the client id
            // header and i64, the user id header and string, stop, endStruct.
            case ClientInfo:
                {
                    // Opens the struct that writeStop and endStruct close at the end of this case,
                    // and every case keeps this pairing.
                    writer.beginStruct();
                    // Each guarded block has the same shape. An absent or null value skips the
                    // field; otherwise the code writes the header, the value, then a flush.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_CLIENT_ID)
                            && fields.get(MqttConnect.CLIENT_INFO_CLIENT_ID) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_CLIENT_ID);
                        // The cast needs a Long, so an Integer stored here throws
                        // ClassCastException even though both are numbers.
                        writer.writeI64((Long) fields.get(MqttConnect.CLIENT_INFO_CLIENT_ID));
                        writer.flush();
                    }
                    // The user id is cast to String, unlike the client id above, which is a Long.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_USER_ID)
                            && fields.get(MqttConnect.CLIENT_INFO_USER_ID) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_USER_ID);
                        writer.writeString((String) fields.get(MqttConnect.CLIENT_INFO_USER_ID));
                        writer.flush();
                    }
                    // Both platform fields are cast to Long and written with writeI64.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_PLATFORM_BYTE_1)
                            && fields.get(MqttConnect.CLIENT_INFO_PLATFORM_BYTE_1) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_PLATFORM_BYTE_1);
                        writer.writeI64((Long) fields.get(MqttConnect.CLIENT_INFO_PLATFORM_BYTE_1));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_PLATFORM_BYTE_2)
                            && fields.get(MqttConnect.CLIENT_INFO_PLATFORM_BYTE_2) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_PLATFORM_BYTE_2);
                        writer.writeI64((Long) fields.get(MqttConnect.CLIENT_INFO_PLATFORM_BYTE_2));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_CAPABILITIES)
                            && fields.get(MqttConnect.CLIENT_INFO_CAPABILITIES) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_CAPABILITIES);
                        // Capabilities must be an Integer for writeI32, so a Long stored here
                        // fails the cast.
                        writer.writeI32((Integer) fields.get(MqttConnect.CLIENT_INFO_CAPABILITIES));
                        writer.flush();
                    }
                    // This field, debug mode and the boolean option below all need Boolean values.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_END_OF_QUEUE_BACKGROUND_MODE)
                            && fields.get(MqttConnect.CLIENT_INFO_END_OF_QUEUE_BACKGROUND_MODE)
                                    != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_END_OF_QUEUE_BACKGROUND_MODE);
                        writer.writeBool(
                                (Boolean)
                                        fields.get(
                                                MqttConnect
                                                        .CLIENT_INFO_END_OF_QUEUE_BACKGROUND_MODE));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_DEBUG_MODE)
                            && fields.get(MqttConnect.CLIENT_INFO_DEBUG_MODE) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_DEBUG_MODE);
                        writer.writeBool((Boolean) fields.get(MqttConnect.CLIENT_INFO_DEBUG_MODE));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_APP_VERSION)
                            && fields.get(MqttConnect.CLIENT_INFO_APP_VERSION) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_APP_VERSION);
                        writer.writeString((String) fields.get(MqttConnect.CLIENT_INFO_APP_VERSION));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_BOOLEAN_OPTION)
                            && fields.get(MqttConnect.CLIENT_INFO_BOOLEAN_OPTION) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_BOOLEAN_OPTION);
                        writer.writeBool(
                                (Boolean) fields.get(MqttConnect.CLIENT_INFO_BOOLEAN_OPTION));
                        writer.flush();
                    }
                    // CLIENT_INFO_SUBSCRIBE_TOPICS holds one Integer in this layout, not a list,
                    // and is written with writeI32.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_SUBSCRIBE_TOPICS)
                            && fields.get(MqttConnect.CLIENT_INFO_SUBSCRIBE_TOPICS) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_SUBSCRIBE_TOPICS);
                        writer.writeI32(
                                (Integer) fields.get(MqttConnect.CLIENT_INFO_SUBSCRIBE_TOPICS));
                        writer.flush();
                    }
                    // The session id is an Integer written with writeI32, while the sub id below
                    // is a Long written with writeI64.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_CLIENT_MQTT_SESSION_ID)
                            && fields.get(MqttConnect.CLIENT_INFO_CLIENT_MQTT_SESSION_ID) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_CLIENT_MQTT_SESSION_ID);
                        writer.writeI32(
                                (Integer) fields.get(MqttConnect.CLIENT_INFO_CLIENT_MQTT_SESSION_ID));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_CLIENT_SUB_ID)
                            && fields.get(MqttConnect.CLIENT_INFO_CLIENT_SUB_ID) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_CLIENT_SUB_ID);
                        writer.writeI64((Long) fields.get(MqttConnect.CLIENT_INFO_CLIENT_SUB_ID));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_DEVICE_SECRET)
                            && fields.get(MqttConnect.CLIENT_INFO_DEVICE_SECRET) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_DEVICE_SECRET);
                        writer.writeString(
                                (String) fields.get(MqttConnect.CLIENT_INFO_DEVICE_SECRET));
                        writer.flush();
                    }
                    // Lists are written as writeListBegin with an element type code and the size,
                    // then each element, then finish. The code 8 here goes with the writeI32 call
                    // made for every element.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_INT_LIST)
                            && fields.get(MqttConnect.CLIENT_INFO_INT_LIST) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_INT_LIST);
                        List<Integer> data =
                                (List<Integer>) fields.get(MqttConnect.CLIENT_INFO_INT_LIST);
                        // The size is read before the loop, so the list must not change while it
                        // is written. An empty list still writes the header and a zero-size list,
                        // because only an absent or null value skips the field.
                        writer.writeListBegin((byte) 8, data.size());
                        for (Integer datum : data) {
                            writer.writeI32(datum);
                        }
                        // finish closes the list that writeListBegin opened, and it comes before
                        // flush, as in every collection field here.
                        writer.finish();
                        writer.flush();
                    }
                    // A String value followed by a Long value, both optional.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_STRING_VALUE)
                            && fields.get(MqttConnect.CLIENT_INFO_STRING_VALUE) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_STRING_VALUE);
                        writer.writeString(
                                (String) fields.get(MqttConnect.CLIENT_INFO_STRING_VALUE));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_LONG_VALUE)
                            && fields.get(MqttConnect.CLIENT_INFO_LONG_VALUE) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_LONG_VALUE);
                        writer.writeI64((Long) fields.get(MqttConnect.CLIENT_INFO_LONG_VALUE));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_UDP_REACHABLE)
                            && fields.get(MqttConnect.CLIENT_INFO_UDP_REACHABLE) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_UDP_REACHABLE);
                        writer.writeBool(
                                (Boolean) fields.get(MqttConnect.CLIENT_INFO_UDP_REACHABLE));
                        writer.flush();
                    }
                    // The passcode must be a byte[] and goes out through writeBytes.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_PASSCODE)
                            && fields.get(MqttConnect.CLIENT_INFO_PASSCODE) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_PASSCODE);
                        writer.writeBytes((byte[]) fields.get(MqttConnect.CLIENT_INFO_PASSCODE));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_APPLICATION_ID)
                            && fields.get(MqttConnect.CLIENT_INFO_APPLICATION_ID) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_APPLICATION_ID);
                        writer.writeString(
                                (String) fields.get(MqttConnect.CLIENT_INFO_APPLICATION_ID));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_APP_SPECIFIC_INFO)
                            && fields.get(MqttConnect.CLIENT_INFO_APP_SPECIFIC_INFO) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_APP_SPECIFIC_INFO);
                        writer.writeString(
                                (String) fields.get(MqttConnect.CLIENT_INFO_APP_SPECIFIC_INFO));
                        writer.flush();
                    }
                    // The publish format is a Long written with writeI64.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_PUBLISH_FORMAT)
                            && fields.get(MqttConnect.CLIENT_INFO_PUBLISH_FORMAT) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_PUBLISH_FORMAT);
                        writer.writeI64((Long) fields.get(MqttConnect.CLIENT_INFO_PUBLISH_FORMAT));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_NO_AUTOMATIC_FOREGROUND)
                            && fields.get(MqttConnect.CLIENT_INFO_NO_AUTOMATIC_FOREGROUND) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_NO_AUTOMATIC_FOREGROUND);
                        // This field is cast to Byte for writeByte, so a Boolean or an Integer
                        // stored here throws ClassCastException.
                        writer.writeByte(
                                (Byte) fields.get(MqttConnect.CLIENT_INFO_NO_AUTOMATIC_FOREGROUND));
                        writer.flush();
                    }
                    // This field is cast to Long and written as 64 bits.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_MAKE_USER_AVAILABLE_IN_FOREGROUND)
                            && fields.get(MqttConnect.CLIENT_INFO_MAKE_USER_AVAILABLE_IN_FOREGROUND)
                                    != null) {
                        writeField(
                                writer, MqttConnect.CLIENT_INFO_MAKE_USER_AVAILABLE_IN_FOREGROUND);
                        writer.writeI64(
                                (Long)
                                        fields.get(
                                                MqttConnect
                                                        .CLIENT_INFO_MAKE_USER_AVAILABLE_IN_FOREGROUND));
                        writer.flush();
                    }
                    // The last three ClientInfo fields are Strings. A new field needs its own
                    // block placed before writeStop, because block order is output order.
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_DEVICE_ID)
                            && fields.get(MqttConnect.CLIENT_INFO_DEVICE_ID) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_DEVICE_ID);
                        writer.writeString((String) fields.get(MqttConnect.CLIENT_INFO_DEVICE_ID));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_GRAPHQL_TOPICS)
                            && fields.get(MqttConnect.CLIENT_INFO_GRAPHQL_TOPICS) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_GRAPHQL_TOPICS);
                        writer.writeString(
                                (String) fields.get(MqttConnect.CLIENT_INFO_GRAPHQL_TOPICS));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CLIENT_INFO_REGION_PREFERENCE)
                            && fields.get(MqttConnect.CLIENT_INFO_REGION_PREFERENCE) != null) {
                        writeField(writer, MqttConnect.CLIENT_INFO_REGION_PREFERENCE);
                        writer.writeString(
                                (String) fields.get(MqttConnect.CLIENT_INFO_REGION_PREFERENCE));
                        writer.flush();
                    }
                    // The stop marker is written even when no field was set, so the struct always
                    // ends with a terminator.
                    writer.writeStop();
                    writer.endStruct();
                    break;
                }
            // Only this case has a required field: lastSeqId must be a non-null Long, otherwise
            // write throws IOException.
            case GetIrisDiffs:
                {
                    writer.beginStruct();
                    // doNotAck is cast to String, not Boolean, so the stored value must be a
                    // String.
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_DO_NOT_ACK)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_DO_NOT_ACK) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_DO_NOT_ACK);
                        writer.writeString(
                                (String) fields.get(MqttConnect.GET_IRIS_DIFFS_DO_NOT_ACK));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_LAST_SEQ_ID)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_LAST_SEQ_ID) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_LAST_SEQ_ID);
                        writer.writeI64((Long) fields.get(MqttConnect.GET_IRIS_DIFFS_LAST_SEQ_ID));
                        writer.flush();
                    } else {
                        // Anything already passed to the writer stays there when this throws:
                        // beginStruct, and doNotAck if it was set. No writeStop or endStruct
                        // follows.
                        throw new IOException(
                                "Required field 'GetIrisDiffs.lastSeqId' was not present!");
                    }
                    // Capabilities version, sync state and last applied changes are Integer values
                    // written with writeI32.
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_CAPABILITIES_VERSION)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_CAPABILITIES_VERSION) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_CAPABILITIES_VERSION);
                        writer.writeI32(
                                (Integer) fields.get(MqttConnect.GET_IRIS_DIFFS_CAPABILITIES_VERSION));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_SYNC_STATE)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_SYNC_STATE) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_SYNC_STATE);
                        writer.writeI32((Integer) fields.get(MqttConnect.GET_IRIS_DIFFS_SYNC_STATE));
                        writer.flush();
                    }
                    // Snapshot id, params, captcha response, remaining and common payload are all
                    // Strings.
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_SNAPSHOT_ID)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_SNAPSHOT_ID) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_SNAPSHOT_ID);
                        writer.writeString(
                                (String) fields.get(MqttConnect.GET_IRIS_DIFFS_SNAPSHOT_ID));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_PARAMS)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_PARAMS) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_PARAMS);
                        writer.writeString((String) fields.get(MqttConnect.GET_IRIS_DIFFS_PARAMS));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_LAST_APPLIED_CHANGES)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_LAST_APPLIED_CHANGES) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_LAST_APPLIED_CHANGES);
                        writer.writeI32(
                                (Integer) fields.get(MqttConnect.GET_IRIS_DIFFS_LAST_APPLIED_CHANGES));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_CAPTCHA_RESPONSE)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_CAPTCHA_RESPONSE) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_CAPTCHA_RESPONSE);
                        writer.writeString(
                                (String) fields.get(MqttConnect.GET_IRIS_DIFFS_CAPTCHA_RESPONSE));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_REMAINING)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_REMAINING) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_REMAINING);
                        writer.writeString((String) fields.get(MqttConnect.GET_IRIS_DIFFS_REMAINING));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_COMMON_PAYLOAD)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_COMMON_PAYLOAD) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_COMMON_PAYLOAD);
                        writer.writeString(
                                (String) fields.get(MqttConnect.GET_IRIS_DIFFS_COMMON_PAYLOAD));
                        writer.flush();
                    }
                    // GET_IRIS_DIFFS_LAST_SEEN_SUBIRIS and GET_IRIS_DIFFS_MAX_AWG_ID are Long
                    // values written with writeI64.
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_LAST_SEEN_SUBIRIS)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_LAST_SEEN_SUBIRIS) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_LAST_SEEN_SUBIRIS);
                        writer.writeI64(
                                (Long) fields.get(MqttConnect.GET_IRIS_DIFFS_LAST_SEEN_SUBIRIS));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.GET_IRIS_DIFFS_MAX_AWG_ID)
                            && fields.get(MqttConnect.GET_IRIS_DIFFS_MAX_AWG_ID) != null) {
                        writeField(writer, MqttConnect.GET_IRIS_DIFFS_MAX_AWG_ID);
                        writer.writeI64((Long) fields.get(MqttConnect.GET_IRIS_DIFFS_MAX_AWG_ID));
                        writer.flush();
                    }
                    // Closes the struct in the same way as ClientInfo, with a stop marker and then
                    // endStruct.
                    writer.writeStop();
                    writer.endStruct();
                    break;
                }
            // Three optional String fields. With none of them set, this writes only begin, stop
            // and end.
            case ProxygenInfo:
                {
                    writer.beginStruct();
                    if (fields.containsKey(MqttConnect.PROXYGEN_INFO_REGION_PREFERENCE)
                            && fields.get(MqttConnect.PROXYGEN_INFO_REGION_PREFERENCE) != null) {
                        writeField(writer, MqttConnect.PROXYGEN_INFO_REGION_PREFERENCE);
                        writer.writeString(
                                (String) fields.get(MqttConnect.PROXYGEN_INFO_REGION_PREFERENCE));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.PROXYGEN_INFO_PATH_PREFIX)
                            && fields.get(MqttConnect.PROXYGEN_INFO_PATH_PREFIX) != null) {
                        writeField(writer, MqttConnect.PROXYGEN_INFO_PATH_PREFIX);
                        writer.writeString(
                                (String) fields.get(MqttConnect.PROXYGEN_INFO_PATH_PREFIX));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.PROXYGEN_INFO_INTEREST_HASH)
                            && fields.get(MqttConnect.PROXYGEN_INFO_INTEREST_HASH) != null) {
                        writeField(writer, MqttConnect.PROXYGEN_INFO_INTEREST_HASH);
                        writer.writeString(
                                (String) fields.get(MqttConnect.PROXYGEN_INFO_INTEREST_HASH));
                        writer.flush();
                    }
                    writer.writeStop();
                    writer.endStruct();
                    break;
                }
            // The topic is a String, qos an Integer and the message a byte[], and all three are
            // optional.
            case ConnPublishMessage:
                {
                    writer.beginStruct();
                    if (fields.containsKey(MqttConnect.CONN_PUBLISH_TOPIC)
                            && fields.get(MqttConnect.CONN_PUBLISH_TOPIC) != null) {
                        writeField(writer, MqttConnect.CONN_PUBLISH_TOPIC);
                        writer.writeString((String) fields.get(MqttConnect.CONN_PUBLISH_TOPIC));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONN_PUBLISH_QOS)
                            && fields.get(MqttConnect.CONN_PUBLISH_QOS) != null) {
                        writeField(writer, MqttConnect.CONN_PUBLISH_QOS);
                        writer.writeI32((Integer) fields.get(MqttConnect.CONN_PUBLISH_QOS));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONN_PUBLISH_MESSAGE)
                            && fields.get(MqttConnect.CONN_PUBLISH_MESSAGE) != null) {
                        writeField(writer, MqttConnect.CONN_PUBLISH_MESSAGE);
                        writer.writeBytes((byte[]) fields.get(MqttConnect.CONN_PUBLISH_MESSAGE));
                        writer.flush();
                    }
                    writer.writeStop();
                    writer.endStruct();
                    break;
                }
            // The script and authorization info are Strings and the version is an Integer, and all
            // three are optional.
            case PhpOvrride:
                {
                    writer.beginStruct();
                    if (fields.containsKey(MqttConnect.PHP_OVERRIDE_PHP_SCRIPT)
                            && fields.get(MqttConnect.PHP_OVERRIDE_PHP_SCRIPT) != null) {
                        writeField(writer, MqttConnect.PHP_OVERRIDE_PHP_SCRIPT);
                        writer.writeString((String) fields.get(MqttConnect.PHP_OVERRIDE_PHP_SCRIPT));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.PHP_OVERRIDE_VERSION)
                            && fields.get(MqttConnect.PHP_OVERRIDE_VERSION) != null) {
                        writeField(writer, MqttConnect.PHP_OVERRIDE_VERSION);
                        writer.writeI32((Integer) fields.get(MqttConnect.PHP_OVERRIDE_VERSION));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.PHP_OVERRIDE_AUTHORIZATION_INFO)
                            && fields.get(MqttConnect.PHP_OVERRIDE_AUTHORIZATION_INFO) != null) {
                        writeField(writer, MqttConnect.PHP_OVERRIDE_AUTHORIZATION_INFO);
                        writer.writeString(
                                (String) fields.get(MqttConnect.PHP_OVERRIDE_AUTHORIZATION_INFO));
                        writer.flush();
                    }
                    writer.writeStop();
                    writer.endStruct();
                    break;
                }
            // This layout embeds other MqttStruct values: client info and iris info as single
            // nested structs, and publish and subscribe topics as lists of structs. It also has
            // scalar strings, a list of byte arrays, a string map and a byte[] passcode.
            case ConnectMessage:
                {
                    writer.beginStruct();
                    if (fields.containsKey(MqttConnect.CONNECT_CLIENT_IDENTIFIER)
                            && fields.get(MqttConnect.CONNECT_CLIENT_IDENTIFIER) != null) {
                        writeField(writer, MqttConnect.CONNECT_CLIENT_IDENTIFIER);
                        writer.writeString(
                                (String) fields.get(MqttConnect.CONNECT_CLIENT_IDENTIFIER));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONNECT_WILL_TOPIC)
                            && fields.get(MqttConnect.CONNECT_WILL_TOPIC) != null) {
                        writeField(writer, MqttConnect.CONNECT_WILL_TOPIC);
                        writer.writeString((String) fields.get(MqttConnect.CONNECT_WILL_TOPIC));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONNECT_WILL_MESSAGE)
                            && fields.get(MqttConnect.CONNECT_WILL_MESSAGE) != null) {
                        writeField(writer, MqttConnect.CONNECT_WILL_MESSAGE);
                        writer.writeString((String) fields.get(MqttConnect.CONNECT_WILL_MESSAGE));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONNECT_CLIENT_INFO)
                            && fields.get(MqttConnect.CONNECT_CLIENT_INFO) != null) {
                        // The nested struct writes its own beginStruct, fields, stop and endStruct
                        // through the same writer, between this header and the flush. Its own
                        // event type decides its layout, and one that falls to default writes
                        // nothing after the header.
                        writeField(writer, MqttConnect.CONNECT_CLIENT_INFO);
                        ((MqttStruct) fields.get(MqttConnect.CONNECT_CLIENT_INFO)).write(writer);
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONNECT_IRIS_INFO)
                            && fields.get(MqttConnect.CONNECT_IRIS_INFO) != null) {
                        // Same nesting as client info, and the stored value must be an MqttStruct
                        // or the cast throws.
                        writeField(writer, MqttConnect.CONNECT_IRIS_INFO);
                        ((MqttStruct) fields.get(MqttConnect.CONNECT_IRIS_INFO)).write(writer);
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONNECT_NID)
                            && fields.get(MqttConnect.CONNECT_NID) != null) {
                        writeField(writer, MqttConnect.CONNECT_NID);
                        writer.writeString((String) fields.get(MqttConnect.CONNECT_NID));
                        writer.flush();
                    }
                    // Each element is a byte[] written with writeBytes under list code 11. The
                    // list is read with an unchecked cast, so a wrong element class fails only
                    // inside the loop.
                    if (fields.containsKey(MqttConnect.CONNECT_WILL_MESSAGE_TOPICS)
                            && fields.get(MqttConnect.CONNECT_WILL_MESSAGE_TOPICS) != null) {
                        writeField(writer, MqttConnect.CONNECT_WILL_MESSAGE_TOPICS);
                        List<byte[]> data =
                                (List<byte[]>) fields.get(MqttConnect.CONNECT_WILL_MESSAGE_TOPICS);
                        writer.writeListBegin((byte) 11, data.size());
                        for (byte[] datum : data) {
                            writer.writeBytes(datum);
                        }
                        writer.finish();
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONNECT_CLIENT_PUBLISH_TOPICS)
                            && fields.get(MqttConnect.CONNECT_CLIENT_PUBLISH_TOPICS) != null) {
                        writeField(writer, MqttConnect.CONNECT_CLIENT_PUBLISH_TOPICS);
                        List<MqttStruct> datas =
                                (List<MqttStruct>)
                                        fields.get(MqttConnect.CONNECT_CLIENT_PUBLISH_TOPICS);
                        // Each element writes a complete struct through its own write. A list of
                        // two elements produces writeListBegin(12, 2), then two full begin,
                        // fields, stop, end sequences, then finish.
                        writer.writeListBegin((byte) 12, datas.size());
                        for (MqttStruct data : datas) {
                            data.write(writer);
                        }
                        writer.finish();
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONNECT_CLIENT_SUBSCRIBE_TOPICS)
                            && fields.get(MqttConnect.CONNECT_CLIENT_SUBSCRIBE_TOPICS) != null) {
                        writeField(writer, MqttConnect.CONNECT_CLIENT_SUBSCRIBE_TOPICS);
                        List<MqttStruct> datas =
                                (List<MqttStruct>)
                                        fields.get(MqttConnect.CONNECT_CLIENT_SUBSCRIBE_TOPICS);
                        // Same as the publish topics list, and the elements are written in list
                        // order.
                        writer.writeListBegin((byte) 12, datas.size());
                        for (MqttStruct data : datas) {
                            data.write(writer);
                        }
                        writer.finish();
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONNECT_SESSION_ID)
                            && fields.get(MqttConnect.CONNECT_SESSION_ID) != null) {
                        writeField(writer, MqttConnect.CONNECT_SESSION_ID);
                        writer.writeString((String) fields.get(MqttConnect.CONNECT_SESSION_ID));
                        writer.flush();
                    }
                    if (fields.containsKey(MqttConnect.CONNECT_USER_PROPERTIES)
                            && fields.get(MqttConnect.CONNECT_USER_PROPERTIES) != null) {
                        writeField(writer, MqttConnect.CONNECT_USER_PROPERTIES);
                        Map<String, String> data =
                                (Map<String, String>) fields.get(MqttConnect.CONNECT_USER_PROPERTIES);
                        // Maps are written as writeMapBegin with the key and value type codes and
                        // the entry count, then each key and value string in pairs, then finish.
                        // The order of the entries follows the iteration order of the map that was
                        // stored.
                        writer.writeMapBegin((byte) 11, (byte) 11, data.size());
                        for (Map.Entry<String, String> datum : data.entrySet()) {
                            writer.writeString(datum.getKey());
                            writer.writeString(datum.getValue());
                        }
                        writer.finish();
                        writer.flush();
                    }
                    // The passcode is the last field before the stop marker and must be a byte[].
                    if (fields.containsKey(MqttConnect.CONNECT_PASSCODE)
                            && fields.get(MqttConnect.CONNECT_PASSCODE) != null) {
                        writeField(writer, MqttConnect.CONNECT_PASSCODE);
                        writer.writeBytes((byte[]) fields.get(MqttConnect.CONNECT_PASSCODE));
                        writer.flush();
                    }
                    writer.writeStop();
                    writer.endStruct();
                    break;
                }
            // Event types with no case write nothing, not even an empty struct, and throw nothing.
            default:
                break;
        }
    }
}
