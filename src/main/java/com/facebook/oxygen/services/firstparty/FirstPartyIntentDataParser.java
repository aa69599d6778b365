/*
 * Turns the first-party intent JSON from FirstPartyDataStore into LaunchTarget objects. The stored
 * value is a JSON array whose elements are read as strings, each holding a JSON object with
 * package, action and cls fields. Any parse error is sent to the error reporter and yields null
 * rather than a partial list.
 */
package com.facebook.oxygen.services.firstparty;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.packagecheck.LaunchTarget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyIntentDataParser {
  private final InjectProvider<ErrorReporter3> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  private final InjectProvider<FirstPartyDataStore> dataStore =
      Ultralight.getProvider(BindingIds.FIRST_PARTY_DATA_STORE);

  public static final FirstPartyIntentDataParser create(
      int unusedId, InjectionContext unusedContext, Object unused) {
    return new FirstPartyIntentDataParser();
  }

  public List<LaunchTarget> parseIntents() {
    ArrayList<LaunchTarget> launchTargets = new ArrayList<>();
    FirstPartyDataStore firstPartyDataStore = dataStore.get();
    // Passing false reads the data without requesting a resync.
    String jsonValue = firstPartyDataStore.getIntentData(false);
    try {
      JSONArray jsonArray = new JSONArray(jsonValue);
      for (int i = 0; i < jsonArray.length(); ++i) {
        // Each element is read as a string and parsed again as an object. For example,
        // ["{\"package\":\"p\",\"action\":\"a\",\"cls\":\"c\"}"] gives one target p/a/c, while a
        // missing field throws JSONException.
        JSONObject intentJson = new JSONObject(jsonArray.getString(i));
        launchTargets.add(new LaunchTarget(
            intentJson.getString("package"),
            intentJson.getString("action"),
            intentJson.getString("cls")));
      }
      return launchTargets;
    } catch (JSONException jsonException) {
      // One bad element discards the whole list: targets already built are dropped and null is
      // returned, which FirstPartyTriggerScheduler.run treats like an empty list.
      errorReporter.get().report("FirstPartyIntentDataParser_FAILED_JSON_DESERIALIZATION", jsonException);
      return null;
    }
  }
}
