/*
 * Binder interface with a stub that decodes two incoming transactions and dispatches them to
 * register and unregister. A nullable parcelable crosses the boundary as an int flag: 1 followed
 * by the object's own data, or 0 alone. The ParcelUtils pair writes and reads this flag
 * symmetrically. Transaction 1 sends the register result back to the caller, while transaction 2
 * writes nothing to the reply.
 */
package com.facebook.push.fbns.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface FbnsAidlService extends IInterface {
  class ParcelUtils {
    private static <T extends Parcelable> void writeParcelable(Parcel out, T parcelable, int flags) {
      if (parcelable != null) {
        out.writeInt(1);
        parcelable.writeToParcel(out, flags);
      } else {
        out.writeInt(0);
      }
    }

    private static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
      // A nonzero flag means an object follows and is built by the creator; zero gives null
      // without reading further.
      return in.readInt() != 0 ? creator.createFromParcel(in) : null;
    }
  }

  public static abstract class Stub extends Binder implements FbnsAidlService {
    private static final String DESCRIPTOR = "com.facebook.push.fbns.ipc.IFbnsAIDLService";

    public Stub() {
      // Attaching the descriptor lets an in-process caller get this object back from
      // queryLocalInterface instead of a proxy.
      attachInterface(this, DESCRIPTOR);
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Codes in the user transaction range must carry this descriptor's token; a parcel written
      // for another interface makes enforceInterface throw SecurityException.
      if (code >= 1 && code <= 16777215) {
        data.enforceInterface(DESCRIPTOR);
      }
      // This is the interface query transaction, which is answered with the descriptor alone.
      if (code == 1598968902) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      switch (code) {
        case 1:
          Interceptor interceptor = register((BufferingInterceptor) ParcelUtils.readParcelable(data, BufferingInterceptor.CREATOR));
          reply.writeNoException();
          // Flag 1 is the return-value write flag passed to writeToParcel, and a null result goes
          // out as the single int 0.
          ParcelUtils.writeParcelable(reply, interceptor, 1);
          return true;
        case 2:
          unregister((BufferingInterceptor) ParcelUtils.readParcelable(data, BufferingInterceptor.CREATOR));
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
      return this;
    }
  }

  Interceptor register(BufferingInterceptor mqttBufferingInterceptor);

  void unregister(BufferingInterceptor mqttBufferingInterceptor);
}
