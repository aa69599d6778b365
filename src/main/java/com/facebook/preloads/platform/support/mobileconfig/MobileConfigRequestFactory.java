/*
 * Builds the sessionless config fetch request and turns its JSON reply into a ConfigResponse.
 * createRequest reads two bundled assets: one is sent as the query hash, and the other goes
 * through the varint set formatter to form the query list. It then adds the device ids, fixed
 * protocol fields and an optional retry limit. parseResponse hands the JSON body to the injected
 * parser.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import android.annotation.SuppressLint;
import android.content.Context;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.codec.varint.VarintSetFormatter;
import com.facebook.preloads.platform.support.http.method.ApiMethod;
import com.facebook.preloads.platform.support.http.method.ApiRequest;
import com.facebook.preloads.platform.support.http.method.ApiResponse;
import com.google.common.base.Optional;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MobileConfigRequestFactory implements ApiMethod<Context, ConfigResponse> {
    private final InjectProvider<MobileConfigResponseParser> parser = Ultralight.getProvider(BindingIds.MOBILE_CONFIG_RESPONSE_PARSER);

    public static final MobileConfigRequestFactory createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new MobileConfigRequestFactory();
    }

    @Override
    @SuppressLint({"DefaultLocale"})
    public ApiRequest createRequest(Context context) throws IOException {
        ApiRequest.Builder builder = new ApiRequest.Builder();
        builder.setName("mobileconfigsessionless");
        builder.setMethod(ApiRequest.Method.POST);
        // The hash bytes become a String using the platform default charset.
        byte[] queryHash = readAssetBytes(context, "one_query_hash.txt");
        String query = VarintSetFormatter.format(readAssetBytes(context, "mc_lite_configs_and_params_list.bin"));
        builder.putParam("query_hash", new String(queryHash));
        builder.putParam("unit_type", String.valueOf(1));
        builder.putParam("api_version", String.valueOf(7));
        builder.putParam("queries", query);
        // The device id is upper-cased with the default locale, which is what the lint suppression
        // above covers.
        builder.putParam("device_id", ((String) InjectorRegistry.getById(BindingIds.DEVICE_ID)).toUpperCase());
        builder.putParam("disable_client_exposure", String.valueOf(false));
        // The holder may return null; in that case the parameter is left out entirely rather than
        // sent empty.
        String appManagerDeviceId = ((DeviceIdHolder) InjectorRegistry.getById(BindingIds.DEVICE_ID_HOLDER)).getDeviceId();
        if (appManagerDeviceId != null) {
            builder.putParam("appmanager_device_id", appManagerDeviceId);
        }
        // The retry limit is optional. When no value is bound or the value is null, setRetryLimit
        // is never called.
        Optional retryLimitOptional = InjectorRegistry.getOptional(BindingIds.RETRY_LIMIT);
        Integer retryLimit = null;
        if (retryLimitOptional.isPresent()) {
            retryLimit = (Integer) retryLimitOptional.get();
        }
        if (retryLimit != null) {
            builder.setRetryLimit(retryLimit.intValue());
        }
        return builder.build();
    }

    /**
     * Copies a whole asset into memory. The buffered stream keeps the single-byte reads from each
     * going to the asset stream, and try-with-resources closes it even when a read throws.
     */
    private byte[] readAssetBytes(Context context, String assetFile) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try (BufferedInputStream inStream = new BufferedInputStream(context.getAssets().open(assetFile))) {
            while (true) {
                int in = inStream.read();
                // read returns -1 at end of stream and a byte value from 0 to 255 otherwise.
                if (in == -1) {
                    break;
                }
                outStream.write(in);
            }
        }
        return outStream.toByteArray();
    }

    @Override
    public ConfigResponse parseResponse(Context unused, ApiResponse response) throws JSONException {
        // A body the parser cannot read surfaces here as a JSONException after the parser has
        // reported it.
        return this.parser.get().parse(response.getJsonBody());
    }
}
