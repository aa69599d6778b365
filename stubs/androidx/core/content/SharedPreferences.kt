// Stand-in for androidx.core's KTX SharedPreferences.edit extension (androidx.core is not on Maven
// Central): runs the changes on an editor, then applies them (or commits, when asked).
package androidx.core.content

import android.content.SharedPreferences

inline fun SharedPreferences.edit(
    commit: Boolean = false,
    action: SharedPreferences.Editor.() -> Unit
) {
  val editor = edit()
  action(editor)
  if (commit) {
    editor.commit()
  } else {
    editor.apply()
  }
}
