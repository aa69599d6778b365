/*
 * EventDataMapper.toMap flattens an event params map. Plain values pass through, and of the nested
 * maps only the one under "extra" is turned into a JSON string.
 */
package com.facebook.analytics2.fabric.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.crudolib.params.ParamsMap;

import java.util.Map;

import org.junit.Test;

public class EventDataMapperTest {

  @Test
  public void onlyNestedExtraBecomesJson() {
    ParamsMap extra = new ParamsMap().put("k", "v").put("n", 3);
    ParamsMap other = new ParamsMap().put("x", true);
    ParamsMap event = new ParamsMap().put("name", "upload").put("extra", extra).put("other", other);

    Map<String, Object> mapped = EventDataMapper.toMap(event);

    assertEquals("upload", mapped.get("name"));
    // The JSON keeps insertion order and writes the number 3 without quotes.
    assertEquals("{\"k\":\"v\",\"n\":3}", mapped.get("extra"));
    // Any other nested map stays the very same object, not a copy and not a string.
    assertSame(other, mapped.get("other"));
  }
}
