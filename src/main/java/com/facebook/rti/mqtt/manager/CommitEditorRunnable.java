/*
 * Runnable that commits a held preference editor when it runs, so a store can hand the write to a
 * background executor instead of committing on the calling thread.
 */
package com.facebook.rti.mqtt.manager;

import com.facebook.rti.common.preferences.interfaces.PreferenceStore;

class CommitEditorRunnable implements Runnable {
  final PreferencesNotificationDeliveryStore helper;
  final PreferenceStore.Editor editor;

  CommitEditorRunnable(PreferencesNotificationDeliveryStore helper, PreferenceStore.Editor editor) {
    this.helper = helper;
    this.editor = editor;
  }

  @Override
  public void run() {
    this.editor.commit();
  }
}
