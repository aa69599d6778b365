/*
 * A Parcelable reply that carries a single Bundle between processes; writeToParcel writes only
 * that Bundle and CREATOR reads it back.
 */
package com.facebook.push.fbns.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** The push service's answer to a FbnsAidlService request. */
public class Interceptor implements Parcelable {
  public static final Creator<Interceptor> CREATOR =
      new Creator<Interceptor>() {
        @Override
        public Interceptor createFromParcel(Parcel in) {
          // Reading with this code's class loader lets parcelable values inside the Bundle be
          // rebuilt.
          return new Interceptor(in.readBundle(getClass().getClassLoader()));
        }

        @Override
        public Interceptor[] newArray(int size) {
          return new Interceptor[size];
        }
      };

  public final Bundle data;

  public Interceptor(Bundle data) {
    this.data = data;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeBundle(data);
  }
}
