/*
 * A Parcelable request that carries an operation code and a Bundle between processes.
 * writeToParcel and CREATOR must handle the fields in the same order: the int first, then the
 * Bundle.
 */
package com.facebook.push.fbns.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** A request to the push service over FbnsAidlService: which operation, and its data. */
public class BufferingInterceptor implements Parcelable {
  public static final Creator<BufferingInterceptor> CREATOR =
      new Creator<BufferingInterceptor>() {
        @Override
        public BufferingInterceptor createFromParcel(Parcel in) {
          // The Bundle is read with this code's class loader so that parcelable values inside it
          // can be rebuilt.
          return new BufferingInterceptor(in.readInt(), in.readBundle(getClass().getClassLoader()));
        }

        @Override
        public BufferingInterceptor[] newArray(int size) {
          return new BufferingInterceptor[size];
        }
      };

  public final int operation;
  public final Bundle data;

  public BufferingInterceptor(int operation, Bundle data) {
    this.operation = operation;
    this.data = data;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(operation);
    out.writeBundle(data);
  }
}
