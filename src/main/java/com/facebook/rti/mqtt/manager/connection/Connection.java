package com.facebook.rti.mqtt.manager.connection;

import com.facebook.rti.mqtt.credentials.CredentialStore;

/** The identity a push connection logs in with: its stored device credentials. */
public interface Connection extends CredentialStore {}
