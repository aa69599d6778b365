/*
 * Parses one config with id 42 and five fields, one for each value kind, and checks that each
 * field lands in its typed list.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** The remote config answer: each field becomes a param of its type, with its logging id. */
public class MobileConfigResponseParserTest {

  @Test
  public void typedFieldsBecomeParams() throws Exception {
    // Each field has a key k, and li gives its logging id. The value key (bln, i64, dbl or str)
    // picks the field's type; a field with none of these keys is untyped.
    JSONObject body =
        new JSONObject(
            "{\"configs\":{\"42\":{\"fields\":["
                + "{\"k\":0,\"li\":\"exp_a\",\"bln\":1},"
                + "{\"k\":1,\"i64\":9000000000},"
                + "{\"k\":2,\"dbl\":0.5},"
                + "{\"k\":3,\"str\":\"x\"},"
                + "{\"k\":4}]}}}");

    ConfigResponse response = new MobileConfigResponseParser().parse(body);

    ConfigResponse.ConfigEntry config = response.getConfigs().get(0);
    assertEquals(42L, config.getId());
    // A bln value of 1 reads as true, and the li text "exp_a" is kept as paramName.
    assertTrue(config.getBoolParams().get(0).value);
    assertEquals("exp_a", config.getBoolParams().get(0).paramName);
    // 9 000 000 000 is above Integer.MAX_VALUE, so this assertion passes only if i64 is read as a
    // long.
    assertEquals(9_000_000_000L, config.getLongParams().get(0).value);
    assertEquals(0.5, config.getDoubleParams().get(0).value, 0.0);
    assertEquals("x", config.getStringPairParams().get(0).value);
    assertEquals(4, config.getUntypedParams().get(0).paramId);
    // All five fields are counted, the untyped one included.
    assertEquals(5, config.getAllParams().size());
  }
}
