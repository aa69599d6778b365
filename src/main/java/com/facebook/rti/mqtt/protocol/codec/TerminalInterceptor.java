package com.facebook.rti.mqtt.protocol.codec;

import com.facebook.rti.mqtt.protocol.messages.DataMessage;
import com.facebook.rti.mqtt.protocol.messages.Subscription;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/** The last stage of the write path: puts a connect message on the wire. */
public interface TerminalInterceptor extends Interceptor {

  /** Writes the whole message and returns the number of bytes written. */
  int encode(DataOutputStream out, DataMessage message) throws IOException;

  /** Returns the subscriptions this encoder can send. */
  List<Subscription> filterSubscriptions(List<Subscription> subscriptions);
}
