/*
 * A topic and QoS pair, plus an optional SubscriptionExtra, that Android can pass through a
 * Parcel. writeToParcel and the Parcel constructor must keep the same order (topic, qos, extra),
 * because the Parcel holds only the values in sequence. Android rebuilds instances through
 * CREATOR, and equality and hashing look at topic and qos only.
 */
package com.facebook.rti.mqtt.protocol.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.guavalite.base.Objects2;
import com.facebook.rti.common.guavalite.base.Preconditions;

import java.util.Arrays;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class Subscription implements Parcelable {

    public final String topic;
    public final int qos;
    /**
     * The public constructor leaves this null, and among the constructors only the Parcel one sets
     * it. volatile makes a write from one thread visible to reads on others.
     */
    private volatile SubscriptionExtra extra;

    /**
     * checkNotNull guards the topic against null.
     */
    public Subscription(String topic, int qos) {
        this.topic = Preconditions.checkNotNull(topic);
        this.qos = Preconditions.checkNotNull(qos);
    }

    protected Subscription(Parcel in) {
        topic = in.readString();
        qos = in.readInt();
        extra = in.readParcelable(SubscriptionExtra.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topic);
        dest.writeInt(qos);
        dest.writeParcelable(extra, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return String.format("{ name='%s', qos='%s', extra='%s' }", topic, qos, extra);
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Subscription that = (Subscription) o;
        // Equal when the topics match and the QoS values match, and extra never affects the
        // result, in line with hashCode.
        return !(!Objects2.equal(topic, that.topic) || qos != that.qos);
    }

    @Override
    public int hashCode() {
        // Subscription("a", 1) and a copy with a different extra compare equal and hash the same.
        return Arrays.hashCode(new Object[] {topic, qos});
    }

    public static final Creator<Subscription> CREATOR =
            new Creator<Subscription>() {
                @Override
                public Subscription createFromParcel(Parcel in) {
                    return new Subscription(in);
                }

                @Override
                public Subscription[] newArray(int size) {
                    return new Subscription[size];
                }
            };
}
