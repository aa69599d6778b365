/*
 * Each bind gets a binder that answers every transaction with the bind intent's action, a colon
 * and space, then the first string of the call's data.
 */
package split;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Test data: the entry point of a split. HeliumSandboxedServiceTest packs this class into a jar at
 * test time and binds by that split; its binder answers a call with the bind's action.
 */
public class Trampoline {
  public static IBinder bind(Service service, Intent intent) {
    return new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        reply.writeString(intent.getAction() + ": " + data.readString());
        // Returning true marks every transaction code as handled with the same reply.
        return true;
      }
    };
  }
}
