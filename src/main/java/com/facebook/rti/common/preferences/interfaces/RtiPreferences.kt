package com.facebook.rti.common.preferences.interfaces

/** The name the push service uses for a preference store. */
typealias RtiPreferences = PreferenceStore
