/*
 * Holds every descriptor as a public static final constant; none is computed. Each pairs a name, a
 * Thrift type code and a field id. The name prefixes split the first group into six structs in
 * EventType's order. The second-group names either are the same objects as written fields or carry
 * ids above each struct's written range. The generic, the code and the id must change together,
 * since the code and id decide how the field goes on the wire.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.rti.common.serialization.FieldDescriptor;

import java.util.List;
import java.util.Map;

/**
 * Field descriptors of the structs of the connect payload, by struct. The first group of each struct is
 * what MqttStruct.write puts on the wire, numbered in its write order; the type is the Thrift type
 * code of the writer call it uses. The second group holds the names ConnectEncoder sets: where one
 * means the same field with the same value type, it is that field; the others are kept in the
 * struct but MqttStruct does not write them.
 */
public final class MqttConnect {

  /** The struct kinds MqttStruct.write knows. */
  public enum EventType {
    /**
     * Listed in the order of the descriptor prefixes below: client info, iris diffs, the
     * three-field string struct, connection publish, php override and connect.
     */
    ClientInfo,
    GetIrisDiffs,
    ProxygenInfo,
    ConnPublishMessage,
    PhpOvrride,
    ConnectMessage
  }

  /**
   * Client info ids run from 1 to 26 with no gaps. Across this table the Java type and the code
   * always agree: Long with 10 (i64), Integer with 8 (i32), Boolean with 2, Byte with 3, String
   * and byte[] with 11. A changed generic therefore needs a matching code.
   */
  public static final FieldDescriptor<Long> CLIENT_INFO_CLIENT_ID =
      new FieldDescriptor<>("client_info_client_id", (byte) 10, (short) 1);
  public static final FieldDescriptor<String> CLIENT_INFO_USER_ID =
      new FieldDescriptor<>("client_info_user_id", (byte) 11, (short) 2);
  public static final FieldDescriptor<Long> CLIENT_INFO_PLATFORM_BYTE_1 =
      new FieldDescriptor<>("client_info_platform_byte_1", (byte) 10, (short) 3);
  public static final FieldDescriptor<Long> CLIENT_INFO_PLATFORM_BYTE_2 =
      new FieldDescriptor<>("client_info_platform_byte_2", (byte) 10, (short) 4);
  public static final FieldDescriptor<Integer> CLIENT_INFO_CAPABILITIES =
      new FieldDescriptor<>("client_info_capabilities", (byte) 8, (short) 5);
  public static final FieldDescriptor<Boolean> CLIENT_INFO_END_OF_QUEUE_BACKGROUND_MODE =
      new FieldDescriptor<>("client_info_end_of_queue_background_mode", (byte) 2, (short) 6);
  public static final FieldDescriptor<Boolean> CLIENT_INFO_DEBUG_MODE =
      new FieldDescriptor<>("client_info_debug_mode", (byte) 2, (short) 7);
  public static final FieldDescriptor<String> CLIENT_INFO_APP_VERSION =
      new FieldDescriptor<>("client_info_app_version", (byte) 11, (short) 8);
  public static final FieldDescriptor<Boolean> CLIENT_INFO_BOOLEAN_OPTION =
      new FieldDescriptor<>("client_info_boolean_option", (byte) 2, (short) 9);
  public static final FieldDescriptor<Integer> CLIENT_INFO_SUBSCRIBE_TOPICS =
      new FieldDescriptor<>("client_info_subscribe_topics", (byte) 8, (short) 10);
  public static final FieldDescriptor<Integer> CLIENT_INFO_CLIENT_MQTT_SESSION_ID =
      new FieldDescriptor<>("client_info_client_mqtt_session_id", (byte) 8, (short) 11);
  public static final FieldDescriptor<Long> CLIENT_INFO_CLIENT_SUB_ID =
      new FieldDescriptor<>("client_info_client_sub_id", (byte) 10, (short) 12);
  public static final FieldDescriptor<String> CLIENT_INFO_DEVICE_SECRET =
      new FieldDescriptor<>("client_info_device_secret", (byte) 11, (short) 13);
  /**
   * The descriptor is given only the list code 15; the Integer element type appears only in the
   * generic.
   */
  public static final FieldDescriptor<List<Integer>> CLIENT_INFO_INT_LIST =
      new FieldDescriptor<>("client_info_int_list", (byte) 15, (short) 14);
  public static final FieldDescriptor<String> CLIENT_INFO_STRING_VALUE =
      new FieldDescriptor<>("client_info_string_value", (byte) 11, (short) 15);
  public static final FieldDescriptor<Long> CLIENT_INFO_LONG_VALUE =
      new FieldDescriptor<>("client_info_long_value", (byte) 10, (short) 16);
  public static final FieldDescriptor<Boolean> CLIENT_INFO_UDP_REACHABLE =
      new FieldDescriptor<>("client_info_udp_reachable", (byte) 2, (short) 17);
  /**
   * byte[] shares code 11 with String, since Thrift writes binary data as a string-typed field.
   */
  public static final FieldDescriptor<byte[]> CLIENT_INFO_PASSCODE =
      new FieldDescriptor<>("client_info_passcode", (byte) 11, (short) 18);
  public static final FieldDescriptor<String> CLIENT_INFO_APPLICATION_ID =
      new FieldDescriptor<>("client_info_application_id", (byte) 11, (short) 19);
  public static final FieldDescriptor<String> CLIENT_INFO_APP_SPECIFIC_INFO =
      new FieldDescriptor<>("client_info_app_specific_info", (byte) 11, (short) 20);
  public static final FieldDescriptor<Long> CLIENT_INFO_PUBLISH_FORMAT =
      new FieldDescriptor<>("client_info_publish_format", (byte) 10, (short) 21);
  /**
   * A Byte under code 3, while the second group's NO_AUTOMATIC_FOREGROUND is a Boolean with its
   * own id 32. They are two separate descriptors, not an alias.
   */
  public static final FieldDescriptor<Byte> CLIENT_INFO_NO_AUTOMATIC_FOREGROUND =
      new FieldDescriptor<>("client_info_no_automatic_foreground", (byte) 3, (short) 22);
  /**
   * A Long here, against a Boolean for MAKE_USER_AVAILABLE_IN_FOREGROUND at 33, so these are also
   * separate descriptors.
   */
  public static final FieldDescriptor<Long> CLIENT_INFO_MAKE_USER_AVAILABLE_IN_FOREGROUND =
      new FieldDescriptor<>("client_info_make_user_available_in_foreground", (byte) 10, (short) 23);
  /**
   * DEVICE_CLIENT_ID below refers to this same object, so both names mean id 24.
   */
  public static final FieldDescriptor<String> CLIENT_INFO_DEVICE_ID =
      new FieldDescriptor<>("client_info_device_id", (byte) 11, (short) 24);
  public static final FieldDescriptor<String> CLIENT_INFO_GRAPHQL_TOPICS =
      new FieldDescriptor<>("client_info_graphql_topics", (byte) 11, (short) 25);
  /**
   * DATACENTER_PREFERENCE below is this same object; id 26 is the last written client info id.
   */
  public static final FieldDescriptor<String> CLIENT_INFO_REGION_PREFERENCE =
      new FieldDescriptor<>("client_info_region_preference", (byte) 11, (short) 26);
  /**
   * Iris diffs ids restart at 1 and run to 12. Ids are counted per struct, so this field and
   * CLIENT_INFO_CLIENT_ID both use 1.
   */
  public static final FieldDescriptor<String> GET_IRIS_DIFFS_DO_NOT_ACK =
      new FieldDescriptor<>("get_iris_diffs_do_not_ack", (byte) 11, (short) 1);
  public static final FieldDescriptor<Long> GET_IRIS_DIFFS_LAST_SEQ_ID =
      new FieldDescriptor<>("get_iris_diffs_last_seq_id", (byte) 10, (short) 2);
  public static final FieldDescriptor<Integer> GET_IRIS_DIFFS_CAPABILITIES_VERSION =
      new FieldDescriptor<>("get_iris_diffs_capabilities_version", (byte) 8, (short) 3);
  public static final FieldDescriptor<Integer> GET_IRIS_DIFFS_SYNC_STATE =
      new FieldDescriptor<>("get_iris_diffs_sync_state", (byte) 8, (short) 4);
  public static final FieldDescriptor<String> GET_IRIS_DIFFS_SNAPSHOT_ID =
      new FieldDescriptor<>("get_iris_diffs_snapshot_id", (byte) 11, (short) 5);
  public static final FieldDescriptor<String> GET_IRIS_DIFFS_PARAMS =
      new FieldDescriptor<>("get_iris_diffs_params", (byte) 11, (short) 6);
  public static final FieldDescriptor<Integer> GET_IRIS_DIFFS_LAST_APPLIED_CHANGES =
      new FieldDescriptor<>("get_iris_diffs_last_applied_changes", (byte) 8, (short) 7);
  public static final FieldDescriptor<String> GET_IRIS_DIFFS_CAPTCHA_RESPONSE =
      new FieldDescriptor<>("get_iris_diffs_captcha_response", (byte) 11, (short) 8);
  public static final FieldDescriptor<String> GET_IRIS_DIFFS_REMAINING =
      new FieldDescriptor<>("get_iris_diffs_remaining", (byte) 11, (short) 9);
  public static final FieldDescriptor<String> GET_IRIS_DIFFS_COMMON_PAYLOAD =
      new FieldDescriptor<>("get_iris_diffs_common_payload", (byte) 11, (short) 10);
  public static final FieldDescriptor<Long> GET_IRIS_DIFFS_LAST_SEEN_SUBIRIS =
      new FieldDescriptor<>("get_iris_diffs_last_seen_subiris", (byte) 10, (short) 11);
  public static final FieldDescriptor<Long> GET_IRIS_DIFFS_MAX_AWG_ID =
      new FieldDescriptor<>("get_iris_diffs_max_awg_id", (byte) 10, (short) 12);
  /**
   * A three-field struct with ids 1 to 3, all strings under code 11.
   */
  public static final FieldDescriptor<String> PROXYGEN_INFO_REGION_PREFERENCE =
      new FieldDescriptor<>("proxygen_info_region_preference", (byte) 11, (short) 1);
  public static final FieldDescriptor<String> PROXYGEN_INFO_PATH_PREFIX =
      new FieldDescriptor<>("proxygen_info_path_prefix", (byte) 11, (short) 2);
  public static final FieldDescriptor<String> PROXYGEN_INFO_INTEREST_HASH =
      new FieldDescriptor<>("proxygen_info_interest_hash", (byte) 11, (short) 3);
  /**
   * Topic, QoS and message at ids 1 to 3; the message is a byte[] under code 11.
   */
  public static final FieldDescriptor<String> CONN_PUBLISH_TOPIC =
      new FieldDescriptor<>("conn_publish_topic", (byte) 11, (short) 1);
  public static final FieldDescriptor<Integer> CONN_PUBLISH_QOS =
      new FieldDescriptor<>("conn_publish_qos", (byte) 8, (short) 2);
  public static final FieldDescriptor<byte[]> CONN_PUBLISH_MESSAGE =
      new FieldDescriptor<>("conn_publish_message", (byte) 11, (short) 3);
  /**
   * Written ids 1 to 3; the second group's host, port and address continue this numbering at 4, 5
   * and 6.
   */
  public static final FieldDescriptor<String> PHP_OVERRIDE_PHP_SCRIPT =
      new FieldDescriptor<>("php_override_php_script", (byte) 11, (short) 1);
  public static final FieldDescriptor<Integer> PHP_OVERRIDE_VERSION =
      new FieldDescriptor<>("php_override_version", (byte) 8, (short) 2);
  public static final FieldDescriptor<String> PHP_OVERRIDE_AUTHORIZATION_INFO =
      new FieldDescriptor<>("php_override_authorization_info", (byte) 11, (short) 3);
  /**
   * Connect ids run from 1 to 12 with no gaps. Ids 4 and 5 use code 12 to nest whole structs, and
   * ids 7 to 9 are lists under code 15.
   */
  public static final FieldDescriptor<String> CONNECT_CLIENT_IDENTIFIER =
      new FieldDescriptor<>("connect_client_identifier", (byte) 11, (short) 1);
  public static final FieldDescriptor<String> CONNECT_WILL_TOPIC =
      new FieldDescriptor<>("connect_will_topic", (byte) 11, (short) 2);
  public static final FieldDescriptor<String> CONNECT_WILL_MESSAGE =
      new FieldDescriptor<>("connect_will_message", (byte) 11, (short) 3);
  /**
   * Holds an MqttStruct; CLIENT_INFO below is this same object.
   */
  public static final FieldDescriptor<MqttStruct> CONNECT_CLIENT_INFO =
      new FieldDescriptor<>("connect_client_info", (byte) 12, (short) 4);
  public static final FieldDescriptor<MqttStruct> CONNECT_IRIS_INFO =
      new FieldDescriptor<>("connect_iris_info", (byte) 12, (short) 5);
  public static final FieldDescriptor<String> CONNECT_NID =
      new FieldDescriptor<>("connect_nid", (byte) 11, (short) 6);
  public static final FieldDescriptor<List<byte[]>> CONNECT_WILL_MESSAGE_TOPICS =
      new FieldDescriptor<>("connect_will_message_topics", (byte) 15, (short) 7);
  public static final FieldDescriptor<List<MqttStruct>> CONNECT_CLIENT_PUBLISH_TOPICS =
      new FieldDescriptor<>("connect_client_publish_topics", (byte) 15, (short) 8);
  public static final FieldDescriptor<List<MqttStruct>> CONNECT_CLIENT_SUBSCRIBE_TOPICS =
      new FieldDescriptor<>("connect_client_subscribe_topics", (byte) 15, (short) 9);
  public static final FieldDescriptor<String> CONNECT_SESSION_ID =
      new FieldDescriptor<>("connect_session_id", (byte) 11, (short) 10);
  /**
   * Code 13 is Thrift's map. APP_SPECIFIC_INFO below is this same object, unlike
   * CLIENT_INFO_APP_SPECIFIC_INFO, which is a String at client info id 20.
   */
  public static final FieldDescriptor<Map<String, String>> CONNECT_USER_PROPERTIES =
      new FieldDescriptor<>("connect_user_properties", (byte) 13, (short) 11);
  /**
   * PASSWORD below is this same object at id 12, the connect struct's last written id.
   */
  public static final FieldDescriptor<byte[]> CONNECT_PASSCODE =
      new FieldDescriptor<>("connect_passcode", (byte) 11, (short) 12);

  // Names ConnectEncoder sets.
  public static final FieldDescriptor<Long> USER_ID =
      new FieldDescriptor<>("user_id", (byte) 10, (short) 27);
  /**
   * USER_ID (Long, 27) through LOGGER_USER_ID (46) follow client info's last written id 26, so
   * none repeats a written client info id. A new written client info field numbered 27 would share
   * USER_ID's id. USER_ID is also apart from CLIENT_INFO_USER_ID, a String at 2.
   */
  public static final FieldDescriptor<String> AGENT =
      new FieldDescriptor<>("agent", (byte) 11, (short) 28);
  /**
   * A Long at 29, apart from CLIENT_INFO_CAPABILITIES, an Integer at 5.
   */
  public static final FieldDescriptor<Long> CAPABILITIES =
      new FieldDescriptor<>("capabilities", (byte) 10, (short) 29);
  public static final FieldDescriptor<Long> ENDPOINT_CAPABILITIES =
      new FieldDescriptor<>("endpoint_capabilities", (byte) 10, (short) 30);
  /**
   * An Integer at 31, while CLIENT_INFO_PUBLISH_FORMAT is a Long at 21, so the two cannot be
   * swapped.
   */
  public static final FieldDescriptor<Integer> PUBLISH_FORMAT =
      new FieldDescriptor<>("publish_format", (byte) 8, (short) 31);
  public static final FieldDescriptor<Boolean> NO_AUTOMATIC_FOREGROUND =
      new FieldDescriptor<>("no_automatic_foreground", (byte) 2, (short) 32);
  public static final FieldDescriptor<Boolean> MAKE_USER_AVAILABLE_IN_FOREGROUND =
      new FieldDescriptor<>("make_user_available_in_foreground", (byte) 2, (short) 33);
  /**
   * Alias: the same object as CLIENT_INFO_DEVICE_ID, so it keeps id 24 and belongs to the written
   * group.
   */
  public static final FieldDescriptor<String> DEVICE_CLIENT_ID = CLIENT_INFO_DEVICE_ID;
  public static final FieldDescriptor<Boolean> INITIAL_FOREGROUND_STATE =
      new FieldDescriptor<>("initial_foreground_state", (byte) 2, (short) 34);
  public static final FieldDescriptor<Integer> NETWORK_TYPE =
      new FieldDescriptor<>("network_type", (byte) 8, (short) 35);
  public static final FieldDescriptor<Integer> NETWORK_SUBTYPE =
      new FieldDescriptor<>("network_subtype", (byte) 8, (short) 36);
  /**
   * A Long at 37, unlike CLIENT_INFO_CLIENT_MQTT_SESSION_ID, an Integer at 11.
   */
  public static final FieldDescriptor<Long> MQTT_SESSION_ID =
      new FieldDescriptor<>("mqtt_session_id", (byte) 10, (short) 37);
  public static final FieldDescriptor<String> TIMEZONE_ID =
      new FieldDescriptor<>("timezone_id", (byte) 11, (short) 38);
  /**
   * A list (code 15) at 39, while CLIENT_INFO_SUBSCRIBE_TOPICS is a single Integer at 10.
   */
  public static final FieldDescriptor<List<Integer>> SUBSCRIBE_TOPICS =
      new FieldDescriptor<>("subscribe_topics", (byte) 15, (short) 39);
  public static final FieldDescriptor<String> CLIENT_TYPE =
      new FieldDescriptor<>("client_type", (byte) 11, (short) 40);
  public static final FieldDescriptor<Long> APP_ID =
      new FieldDescriptor<>("app_id", (byte) 10, (short) 41);
  /**
   * The key (Long, 42) and the secret (String, 43) are separate descriptors; neither aliases a
   * written field.
   */
  public static final FieldDescriptor<Long> FBNS_CONNECTION_KEY =
      new FieldDescriptor<>("fbns_connection_key", (byte) 10, (short) 42);
  public static final FieldDescriptor<String> FBNS_CONNECTION_SECRET =
      new FieldDescriptor<>("fbns_connection_secret", (byte) 11, (short) 43);
  /**
   * Alias of CLIENT_INFO_REGION_PREFERENCE at id 26.
   */
  public static final FieldDescriptor<String> DATACENTER_PREFERENCE = CLIENT_INFO_REGION_PREFERENCE;
  public static final FieldDescriptor<String> CONNECT_HASH =
      new FieldDescriptor<>("connect_hash", (byte) 11, (short) 44);
  /**
   * A Byte under code 3, like CLIENT_INFO_NO_AUTOMATIC_FOREGROUND, at id 45.
   */
  public static final FieldDescriptor<Byte> CLIENT_STACK =
      new FieldDescriptor<>("client_stack", (byte) 3, (short) 45);
  /**
   * Id 46 is the highest in the table.
   */
  public static final FieldDescriptor<Long> LOGGER_USER_ID =
      new FieldDescriptor<>("logger_user_id", (byte) 10, (short) 46);
  /**
   * These five are aliases, each the same object as a written connect field, so they keep ids 1,
   * 2, 3, 4 and 12.
   */
  public static final FieldDescriptor<String> CLIENT_IDENTIFIER = CONNECT_CLIENT_IDENTIFIER;
  public static final FieldDescriptor<String> WILL_TOPIC = CONNECT_WILL_TOPIC;
  public static final FieldDescriptor<String> WILL_MESSAGE = CONNECT_WILL_MESSAGE;
  public static final FieldDescriptor<MqttStruct> CLIENT_INFO = CONNECT_CLIENT_INFO;
  public static final FieldDescriptor<byte[]> PASSWORD = CONNECT_PASSCODE;
  /**
   * Ids 13 to 18 follow the connect struct's last written id 12. A new written connect field
   * numbered 13 would share this one's id.
   */
  public static final FieldDescriptor<Boolean> FORCED_FULL_SYNC =
      new FieldDescriptor<>("forced_full_sync", (byte) 2, (short) 13);
  /**
   * A String at 14, separate from PASSWORD, which is the byte[] connect passcode at 12.
   */
  public static final FieldDescriptor<String> LEGACY_PASSWORD =
      new FieldDescriptor<>("legacy_password", (byte) 11, (short) 14);
  /**
   * PREVIOUS_STATE is a Long at 15 and NEW_PREVIOUS_STATE a byte[] at 16; they are two distinct
   * descriptors.
   */
  public static final FieldDescriptor<Long> PREVIOUS_STATE =
      new FieldDescriptor<>("previous_state", (byte) 10, (short) 15);
  public static final FieldDescriptor<byte[]> NEW_PREVIOUS_STATE =
      new FieldDescriptor<>("new_previous_state", (byte) 11, (short) 16);
  /**
   * Alias of CONNECT_USER_PROPERTIES, a map at id 11.
   */
  public static final FieldDescriptor<Map<String, String>> APP_SPECIFIC_INFO = CONNECT_USER_PROPERTIES;
  public static final FieldDescriptor<String> CONNECT_EXTRAS =
      new FieldDescriptor<>("connect_extras", (byte) 11, (short) 17);
  /**
   * Code 12 marks a nested struct, as for CONNECT_CLIENT_INFO; id 18.
   */
  public static final FieldDescriptor<MqttStruct> PHP_OVERRIDE =
      new FieldDescriptor<>("php_override", (byte) 12, (short) 18);
  /**
   * Host, port and address take ids 4 to 6, after php override's written ids 1 to 3.
   */
  public static final FieldDescriptor<String> PHP_OVERRIDE_HOST =
      new FieldDescriptor<>("php_override_host", (byte) 11, (short) 4);
  public static final FieldDescriptor<Integer> PHP_OVERRIDE_PORT =
      new FieldDescriptor<>("php_override_port", (byte) 8, (short) 5);
  public static final FieldDescriptor<String> PHP_OVERRIDE_ADDRESS =
      new FieldDescriptor<>("php_override_address", (byte) 11, (short) 6);

  /**
   * Private constructor, so the class only holds constants and is never instantiated.
   */
  private MqttConnect() {}
}
