package com.facebook.rti.mqtt.protocol.errors;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Root cause of a connection failure.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public enum ConnectionFailureReason {
    /** The device does not have connectivity or was suddenly disconnected */
    NETWORK_ERROR,
    /** A general error from the protocol or messaging state */
    MQTT_ERROR,
    /** A general error with underlying socket */
    FAILED_SOCKET_ERROR,
    /** Exception thrown while creating socket */
    FAILED_SOCKET_CONNECT_ERROR,
    /** A timeout creating a socket to the target server */
    FAILED_SOCKET_CONNECT_TIMEOUT,
    /** A timeout resolving a server to an IP address */
    FAILED_DNS_RESOLVE_TIMEOUT,
    /** A timeout while a socket was waiting for a CONACK */
    FAILED_MQTT_CONACK_TIMEOUT,
    /** An exception while trying to write a CONNECT message */
    FAILED_CONNECT_MESSAGE,
    /** An exception while trying to read a CONNACK message */
    FAILED_CONNACK_READ,
    /** A non acceptable CONNACK was returned */
    FAILED_INVALID_CONACK,
    /** The server's DNS can not resolve to an IP address */
    FAILED_DNS_UNRESOLVED,
    /** The data streams to the host could not be created */
    FAILED_CREATE_IOSTREAM,
    /** The server refused the connection */
    FAILED_CONNECTION_REFUSED,
    /** The server refused the connection because it is shedding load */
    FAILED_CONNECTION_REFUSED_SERVER_SHEDDING_LOAD,
    /** The connection was unexpectedly terminated */
    FAILED_UNEXPECTED_DISCONNECT,
    /** User name or password were rejected */
    FAILED_CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD,
    /** User was not authorized to establish this connection */
    FAILED_CONNECTION_REFUSED_NOT_AUTHORIZED,
    /** The connect hash was not recognized */
    FAILED_CONNECTION_UNKNOWN_CONNECT_HASH,
    /** The socket connect error was caused by a clock skew during SSL */
    FAILED_SOCKET_CONNECT_ERROR_SSL_CLOCK_SKEW,
    /** The connection was stopped before SSL was established */
    FAILED_STOPPED_BEFORE_SSL,
    /** The connection was refused because the public key was revoked */
    FAILED_CONNECTION_REFUSED_REVOKED_PUBLIC_KEY
}
