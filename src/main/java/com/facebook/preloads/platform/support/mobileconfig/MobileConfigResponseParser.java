/*
 * Converts the fetch reply's JSON into a ConfigResponse. The body must hold a configs object whose
 * keys are decimal config ids, each mapping to an object with a fields array. Each field gives a
 * param id under k, an optional name under li, and a value whose key chooses the typed list. A
 * malformed field is reported and skipped, while a failure at the body or config level is reported
 * once with the whole body and rethrown.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MobileConfigResponseParser {
    private final InjectProvider<ErrorReporter> errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

    public static final MobileConfigResponseParser createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new MobileConfigResponseParser();
    }

    ConfigResponse parse(JSONObject body) throws JSONException {
        try {
            // Only body- or config-level JSON errors reach this catch, because per-field errors
            // are handled inside the loop.
            return parseConfigs(body);
        } catch (JSONException e) {
            this.errorReporter.get().report("MobileConfigGraphResponseParser_FAILED_TO_PARSE_BODY", body.toString(), e);
            throw e;
        }
    }

    private ConfigResponse parseConfigs(JSONObject body) throws JSONException {
        ConfigResponse response = new ConfigResponse();
        JSONObject configs = body.getJSONObject("configs");
        Iterator<String> configNames = configs.keys();
        while (configNames.hasNext()) {
            String configName = configNames.next();
            // The entry is added before its fields array is read, and a missing fields array fails
            // the whole parse.
            ConfigResponse.ConfigEntry config = response.addConfig(Long.parseLong(configName));
            JSONArray fields = configs.getJSONObject(configName).getJSONArray("fields");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                try {
                    int param = field.getInt("k");
                    // The name stays empty when li is absent.
                    String paramName = "";
                    if (field.has("li")) {
                        paramName = field.getString("li");
                    }
                    // Keys are checked in a fixed order, so a field carrying several value keys
                    // goes to the first match: bln, then i64, dbl and str.
                    if (field.has("bln")) {
                        boolean bln = true;
                        // Only the integer 1 means true; 0, 2 or -1 all give false.
                        if (field.getInt("bln") != 1) {
                            bln = false;
                        }
                        config.addBoolParam(param, bln, paramName);
                    } else if (field.has("i64")) {
                        config.addLongParam(param, field.getLong("i64"), paramName);
                    } else if (field.has("dbl")) {
                        config.addDoubleParam(param, field.getDouble("dbl"), paramName);
                    } else if (field.has("str")) {
                        config.addStringPairParam(param, field.getString("str"), paramName);
                    } else {
                        config.addUntypedParam(param, paramName);
                    }
                } catch (JSONException e) {
                    this.errorReporter.get().report("MobileConfigGraphResponseParser_FAILED_TO_PARSE_PARAM", field.toString(), e);
                }
            }
        }
        return response;
    }
}
