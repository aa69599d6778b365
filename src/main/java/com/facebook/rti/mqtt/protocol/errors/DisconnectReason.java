package com.facebook.rti.mqtt.protocol.errors;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Reason for a disconnection of the Mqtt channel.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public enum DisconnectReason {
    /** The Mqtt channel was unable to establish a connection */
    CONNECT_FAILED,
    /** The Mqtt channel connection was established and then lost */
    CONNECTION_LOST,
    /** The Mqtt channel was disconnected on request */
    BY_REQUEST,
    /** The Mqtt channel was disconnected */
    DISCONNECTED,
    /** The Mqtt connection is stale */
    STALED_CONNECTION,
    /** The Mqtt connection was preemptively reconnected and the one we had was disconnected */
    PREEMPTIVE_RECONNECT_SUCCESS,
    /** The Mqtt channel was disconnected because the public key was revoked */
    PUBLIC_KEY_REVOKED,
}
