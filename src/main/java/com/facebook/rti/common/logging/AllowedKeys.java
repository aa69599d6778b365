/*
 * String set filled eagerly from TopicRegistry.topicsById: the constructor looks up a fixed list
 * of topic ids and adds each registered name. The capacity only sets the starting size of the
 * backing HashSet. Each lookup result is cast to String, so a registry entry that is not a String
 * fails construction with ClassCastException.
 */
package com.facebook.rti.common.logging;

import com.facebook.rti.common.serialization.TopicRegistry;

import java.util.HashSet;

/*package*/
class AllowedKeys extends HashSet<String> {
  /*package*/ AllowedKeys(int capacity) {
    super(capacity);
    add((String) TopicRegistry.topicsById.get(46));
    add((String) TopicRegistry.topicsById.get(47));
    add((String) TopicRegistry.topicsById.get(69));
    add((String) TopicRegistry.topicsById.get(70));
    add((String) TopicRegistry.topicsById.get(95));
    add((String) TopicRegistry.topicsById.get(96));
    add((String) TopicRegistry.topicsById.get(59));
    add((String) TopicRegistry.topicsById.get(97));
    add((String) TopicRegistry.topicsById.get(76));
    add((String) TopicRegistry.topicsById.get(137));
    add((String) TopicRegistry.topicsById.get(79));
    add((String) TopicRegistry.topicsById.get(80));
    add((String) TopicRegistry.topicsById.get(178));
    add((String) TopicRegistry.topicsById.get(241));
    add((String) TopicRegistry.topicsById.get(34));
  }
}
