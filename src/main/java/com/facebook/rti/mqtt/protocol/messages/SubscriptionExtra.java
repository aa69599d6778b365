/*
 * Wraps a Bundle so that subscription extras can cross process boundaries as a Parcelable.
 * writeToParcel writes only the Bundle, and CREATOR rebuilds the object through the Parcel
 * constructor, which reads that Bundle back.
 */
package com.facebook.rti.mqtt.protocol.messages;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Extra values a subscription carries across processes. */
public class SubscriptionExtra implements Parcelable {
  public final Bundle values;

  public SubscriptionExtra(Bundle values) {
    this.values = values;
  }

  protected SubscriptionExtra(Parcel in) {
    // Reads with this class's loader so that Parcelable values stored inside the Bundle can be
    // unparceled on the receiving side.
    values = in.readBundle(SubscriptionExtra.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeBundle(values);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    return String.valueOf(values);
  }

  public static final Creator<SubscriptionExtra> CREATOR =
      new Creator<SubscriptionExtra>() {
        @Override
        public SubscriptionExtra createFromParcel(Parcel in) {
          return new SubscriptionExtra(in);
        }

        @Override
        public SubscriptionExtra[] newArray(int size) {
          return new SubscriptionExtra[size];
        }
      };
}
