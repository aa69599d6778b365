package com.facebook.secure.backup.contracts;

/** A value an app stores in the device backup for one of its features. */
public interface BackupData {}
