/*
 * Runs a sampling policy each time a session ends and ignores individual identity changes. On
 * session end it asks the legacy uploader for a request named after the configured policy class,
 * sets the user id on it when a provider was given, and signals that request finished.
 */
package com.facebook.analytics2.logger;

import android.content.Context;

import com.facebook.analytics2.logger.legacy.uploader.LegacyUploader;
import com.facebook.analytics2.session.UserIdentity;
import com.facebook.analytics2.uploader.UserIdProvider;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.sampling.SamplingPolicyService;
import com.facebook.streaming.StreamListener;

@Nullsafe({Nullsafe.Mode.LOCAL})
class SamplingPolicyRunner implements SessionObserver
{
    private final Class<? extends SamplingPolicyService> configClass;
    private final Context context;
    private final UserIdProvider uploader;
    
    SamplingPolicyRunner(final Class<? extends SamplingPolicyService> clazz, final Context context, final UserIdProvider uploader) {
        // A null class fails here, so runPolicy can always read its name.
        com.facebook.common.preconditions.Preconditions.checkNotNull(clazz, "Sampling policy config should not be null");
        this.configClass = clazz;
        this.context = context;
        this.uploader = uploader;
    }
    
    @Override
    public void onEvent(final UserIdentity userIdentity) {
    }
    
    @Override
    public void onSessionEnd() {
        this.runPolicy();
    }
    
    private void runPolicy() {
        final StreamListener policy = findPolicy(this.configClass.getName(), this.context, this.uploader);
        if (policy != null) {
            policy.onFinished();
        }
    }
    
    // Returns null when the name is null or the uploader creates no request; the user id stays
    // unset when no provider is supplied.
    private static StreamListener findPolicy(final String s, final Context context, final UserIdProvider userIdProvider) {
        if (s != null) {
            final StreamListener request = LegacyUploader.getInstance(context).createRequest(s);
            if (request != null && userIdProvider != null) {
                request.setUserId(userIdProvider.userId());
            }
            return request;
        }
        return null;
    }
}
