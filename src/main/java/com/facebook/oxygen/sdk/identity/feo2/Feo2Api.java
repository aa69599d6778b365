/*
 * Routes named calls to a Feo2Service implementation and converts between Bundles and typed
 * request and response wrappers. invoke passes the method name, calling package and argument
 * Bundle to dispatch. dispatch picks one of four service methods by name, wraps the arguments with
 * the matching Request.fromBundle, and returns the service's Response.toBundle. Any Throwable
 * along that path is turned into a Bundle by the caller-supplied IpcExceptionFactory and nested
 * under the "@exception@" key. Each wrapper runs its validate check in its constructor, and
 * responses can only be made through a staged builder that sets their one byte-array field before
 * build().
 */
package com.facebook.oxygen.sdk.identity.feo2;

import static com.facebook.oxygen.common.util.BundleUtils.copy;
import static com.facebook.oxygen.common.util.BundleUtils.optionalKey;
import static com.facebook.oxygen.common.util.BundleUtils.requireKey;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.facebook.oxygen.sdk.exceptions.IpcExceptionFactory;
import com.facebook.oxygen.sdk.signature.Signatures;
import com.facebook.secure.uriparser.SecureUriParser;

/**
 * An API for FeO2 ({@link Feo2Service}).
 */
public class Feo2Api {

  /**
   * Shared instance: the class has no instance fields and a private constructor, so this is the
   * only object and it carries no state between calls.
   */
  public static final Feo2Api INSTANCE = new Feo2Api();

  /**
   * The string and Uri below are both derived from this authority, so changing the suffix changes
   * the address they point at.
   */
  public static final String AUTHORITY = Signatures.PREFIX + ".identity.feo2.api";
  public static final String CONTENT_URI_STRING = "content://" + AUTHORITY;
  /**
   * Parsed once, during class initialisation, with SecureUriParser rather than Uri.parse.
   */
  public static final Uri CONTENT_URI = SecureUriParser.parse(CONTENT_URI_STRING);

  private Feo2Api() {
  }

  /**
   * Handles the FeO2 calls dispatched by {@link #invoke}.
   */
  public interface Feo2Service {
    /**
     * Handles the "register" method.
     *
     * @param request {@link Register.RegisterRequest} instance
     *
     * @return {@link Register.RegisterResponse} result
     */
    Register.RegisterResponse register(
        String callingAppPackage,
        Register.RegisterRequest request) throws FeO2Exception;

    /**
     * Handles the "query" method.
     *
     * @param request {@link Query.QueryRequest} instance
     *
     * @return {@link Query.QueryResponse} result
     */
    Query.QueryResponse query(
        String callingAppPackage,
        Query.QueryRequest request) throws FeO2Exception;

    /**
     * Handles the "start" method.
     *
     * @param request {@link Start.StartRequest} instance
     *
     * @return {@link Start.StartResponse} result
     */
    Start.StartResponse start(
        String callingAppPackage,
        Start.StartRequest request) throws FeO2Exception;

    /**
     * Handles the "authenticate" method.
     *
     * @param request {@link Authenticate.AuthenticateRequest} instance
     *
     * @return {@link Authenticate.AuthenticateResponse} result
     */
    Authenticate.AuthenticateResponse authenticate(
        String callingAppPackage,
        Authenticate.AuthenticateRequest request) throws FeO2Exception;
  }

  /**
   * Selects the service method by exact, case-sensitive name. Each branch first builds the typed
   * request with fromBundle, which returns null when args is null, so the service may receive a
   * null request. The service's typed response is then turned back into a Bundle with toBundle.
   */
  private Bundle dispatch(
      Feo2Service service, String method, String callingPackageName, Bundle args)
      throws FeO2Exception {
    switch (method) {
      case "register":
        return service
            .register(callingPackageName, Register.RegisterRequest.fromBundle(args))
            .toBundle();
      case "query":
        return service
            .query(callingPackageName, Query.QueryRequest.fromBundle(args))
            .toBundle();
      case "start":
        return service
            .start(callingPackageName, Start.StartRequest.fromBundle(args))
            .toBundle();
      case "authenticate":
        return service
            .authenticate(callingPackageName, Authenticate.AuthenticateRequest.fromBundle(args))
            .toBundle();
      default:
        // An unknown name ends here as IllegalArgumentException, which invoke catches and reports
        // like any other failure.
        throw new IllegalArgumentException("Unknown method: " + method);
    }
  }

  public Bundle invoke(
      Feo2Service service,
      String method,
      String callingPackageName,
      Bundle args,
      IpcExceptionFactory exceptionFactory) {
    try {
      return dispatch(service, method, callingPackageName, args);
    } catch (Throwable t) {
      // Catching Throwable means FeO2Exception, errors from fromBundle or validate, the
      // unknown-method error and even Errors are all returned as data instead of thrown; only a
      // failure inside exceptionFactory.createBundle itself escapes this method.
      return wrapError(exceptionFactory.createBundle(t));
    }
  }

  /**
   * Nests the factory's bundle under one key that differs from every response field name, so an
   * error bundle cannot be mistaken for a response.
   */
  private Bundle wrapError(Bundle exceptionBundle) {
    Bundle result = new Bundle();
    result.putBundle("@exception@", exceptionBundle);
    return result;
  }

  public interface Register {
    final class RegisterRequest {
      /**
       * Null input yields null instead of an exception; otherwise the constructor validates the
       * bundle returned by copy before keeping it.
       */
      public static RegisterRequest fromBundle(Bundle bundle) {
        return (bundle != null) ? new RegisterRequest(copy(bundle)) : null;
      }

      /**
       * @throws IllegalArgumentException if the given bundle is invalid.
       */
      public static void validate(Bundle bundle) {
        if (bundle == null) {
          throw new IllegalArgumentException("Bundle is null");
        }
        // requestMessage is the one key this request goes through requireKey for; the other three
        // use optionalKey, matching the getters below that fall back to null or a caller default.
        requireKey(bundle, "requestMessage", byte[].class);
        optionalKey(bundle, "auxAttributes", Bundle.class);
        optionalKey(bundle, "useDebugKey", Boolean.class);
        optionalKey(bundle, "backupAttributes", Boolean.class);
      }


      private final Bundle bundle;

      private RegisterRequest(Bundle bundle) {
        // Validating before the assignment means every RegisterRequest that exists holds a bundle
        // that passed validate.
        validate(bundle);
        this.bundle = bundle;
      }

      public byte[] getRequestMessage() {
        // A missing requestMessage throws IllegalStateException rather than returning null, unlike
        // the optional getters.
        if (!bundle.containsKey("requestMessage")) {
          throw new IllegalStateException();
        }
        return bundle.getByteArray("requestMessage");
      }

      public Bundle getAuxAttributes() {
        if (!bundle.containsKey("auxAttributes")) {
          return null;
        }
        return bundle.getBundle("auxAttributes");
      }

      /**
       * The containsKey check is what makes defaultValue matter: Bundle.getBoolean returns false
       * for a missing key, so getUseDebugKey(true) on a bundle without the key returns true, while
       * a bundle holding useDebugKey=false returns false.
       */
      public boolean getUseDebugKey(boolean defaultValue) {
        if (!bundle.containsKey("useDebugKey")) {
          return defaultValue;
        }
        return bundle.getBoolean("useDebugKey");
      }

      public boolean getBackupAttributes(boolean defaultValue) {
        if (!bundle.containsKey("backupAttributes")) {
          return defaultValue;
        }
        return bundle.getBoolean("backupAttributes");
      }
    }

    final class RegisterResponse {
      /**
       * Returns only the first-step interface, so build() is reachable only after setVerifier, as
       * in builder().setVerifier(bytes).build().
       */
      public static VerifierStep builder() {
        return new Builder();
      }

      public interface VerifierStep {
        BuildStep setVerifier(byte[] value);
      }

      public interface BuildStep {
        RegisterResponse build();
      }

      /**
       * One object implements both step interfaces; setVerifier returns this same builder, typed
       * as the next step.
       */
      private static final class Builder implements VerifierStep, BuildStep {
        private Bundle bundle = new Bundle();

        private Builder() {
        }

        public Builder putVerifier(byte[] value) {
          bundle.putByteArray("verifier", value);
          return this;
        }

        @Override
        public BuildStep setVerifier(byte[] value) {
          return putVerifier(value);
        }

        @Override
        public RegisterResponse build() {
          final RegisterResponse result = new RegisterResponse(bundle);
          // Swapping in a new bundle after handing the old one to the response means the response
          // keeps its own bundle and a later build() on this builder starts empty, so setVerifier
          // must be called again.
          bundle = new Bundle();
          return result;
        }
      }

      /**
       * @throws IllegalArgumentException if the given bundle is invalid.
       */
      public static void validate(Bundle bundle) {
        if (bundle == null) {
          throw new IllegalArgumentException("Bundle is null");
        }
        requireKey(bundle, "verifier", byte[].class);
      }

      private final Bundle bundle;

      private RegisterResponse(Bundle bundle) {
        validate(bundle);
        this.bundle = bundle;
      }

      /**
       * Hands out the result of copy rather than the stored field; dispatch uses this for the
       * success bundle returned by invoke.
       */
      public Bundle toBundle() {
        return copy(bundle);
      }
    }
  }

  public interface Query {
    final class QueryRequest {
      /**
       * Same null handling as RegisterRequest.fromBundle; a query request declares no required
       * key, since validate only checks useDebugKey through optionalKey.
       */
      public static QueryRequest fromBundle(Bundle bundle) {
        return (bundle != null) ? new QueryRequest(copy(bundle)) : null;
      }

      /**
       * @throws IllegalArgumentException if the given bundle is invalid.
       */
      public static void validate(Bundle bundle) {
        if (bundle == null) {
          throw new IllegalArgumentException("Bundle is null");
        }
        optionalKey(bundle, "useDebugKey", Boolean.class);
      }

      private final Bundle bundle;

      private QueryRequest(Bundle bundle) {
        validate(bundle);
        this.bundle = bundle;
      }

      /**
       * Missing key returns defaultValue, because getBoolean alone would report false.
       */
      public boolean getUseDebugKey(boolean defaultValue) {
        if (!bundle.containsKey("useDebugKey")) {
          return defaultValue;
        }
        return bundle.getBoolean("useDebugKey");
      }
    }

    final class QueryResponse {
      /**
       * Staged like RegisterResponse.builder: setCapabilities must come before build().
       */
      public static CapabilitiesStep builder() {
        return new Builder();
      }

      public interface CapabilitiesStep {
        BuildStep setCapabilities(byte[] value);
      }

      public interface BuildStep {
        QueryResponse build();
      }

      private static final class Builder implements CapabilitiesStep, BuildStep {
        private Bundle bundle = new Bundle();

        private Builder() {
        }

        public Builder putCapabilities(byte[] value) {
          bundle.putByteArray("capabilities", value);
          return this;
        }

        @Override
        public BuildStep setCapabilities(byte[] value) {
          return putCapabilities(value);
        }

        @Override
        public QueryResponse build() {
          final QueryResponse result = new QueryResponse(bundle);
          // Same reset as in the register builder, so a reused builder needs setCapabilities
          // again.
          bundle = new Bundle();
          return result;
        }
      }

      /**
       * @throws IllegalArgumentException if the given bundle is invalid.
       */
      public static void validate(Bundle bundle) {
        if (bundle == null) {
          throw new IllegalArgumentException("Bundle is null");
        }
        // capabilities is the one key this response passes through requireKey.
        requireKey(bundle, "capabilities", byte[].class);
      }

      private final Bundle bundle;

      private QueryResponse(Bundle bundle) {
        validate(bundle);
        this.bundle = bundle;
      }

      public Bundle toBundle() {
        return copy(bundle);
      }
    }
  }

  public interface Start {
    final class StartRequest {
      public static StartRequest fromBundle(Bundle bundle) {
        // Null input yields null; otherwise the constructor validates the bundle returned by copy.
        return (bundle != null) ? new StartRequest(copy(bundle)) : null;
      }

      /**
       * @throws IllegalArgumentException if the given bundle is invalid.
       */
      public static void validate(Bundle bundle) {
        if (bundle == null) {
          throw new IllegalArgumentException("Bundle is null");
        }
        // Unlike RegisterRequest, requestMessage is optional here, which is why getRequestMessage
        // below returns null instead of throwing.
        optionalKey(bundle, "requestMessage", byte[].class);
        optionalKey(bundle, "useDebugKey", Boolean.class);
        optionalKey(bundle, "backupAttributes", Boolean.class);
        optionalKey(bundle, "maxSessionAmount", Integer.class);
        optionalKey(bundle, "sessionTTLOverrideMinutes", Integer.class);
      }

      private final Bundle bundle;

      private StartRequest(Bundle bundle) {
        validate(bundle);
        this.bundle = bundle;
      }

      public byte[] getRequestMessage() {
        if (!bundle.containsKey("requestMessage")) {
          return null;
        }
        return bundle.getByteArray("requestMessage");
      }

      public boolean getUseDebugKey(boolean defaultValue) {
        if (!bundle.containsKey("useDebugKey")) {
          return defaultValue;
        }
        return bundle.getBoolean("useDebugKey");
      }

      public boolean getBackupAttributes(boolean defaultValue) {
        if (!bundle.containsKey("backupAttributes")) {
          return defaultValue;
        }
        return bundle.getBoolean("backupAttributes");
      }

      /**
       * getInt would give 0 for a missing key, so the containsKey check lets the caller pick the
       * fallback: getMaxSessionAmount(1) returns 1 when maxSessionAmount is absent, and 0 when it
       * is present and set to 0.
       */
      public int getMaxSessionAmount(int defaultValue) {
        if (!bundle.containsKey("maxSessionAmount")) {
          return defaultValue;
        }
        return bundle.getInt("maxSessionAmount");
      }

      /**
       * The bundle key is spelled sessionTTLOverrideMinutes with capital TTL, unlike the getter
       * name; Bundle lookups are case-sensitive, so the key string must match what the sender
       * puts.
       */
      public int getSessionTtlOverrideMinutes(int defaultValue) {
        if (!bundle.containsKey("sessionTTLOverrideMinutes")) {
          return defaultValue;
        }
        return bundle.getInt("sessionTTLOverrideMinutes");
      }
    }

    final class StartResponse {
      /**
       * Staged builder: setStartMessage must come before build().
       */
      public static StartMessageStep builder() {
        return new Builder();
      }

      public interface StartMessageStep {
        BuildStep setStartMessage(byte[] value);
      }

      public interface BuildStep {
        StartResponse build();
      }

      private static final class Builder implements StartMessageStep, BuildStep {
        private Bundle bundle = new Bundle();

        private Builder() {
        }

        public Builder putStartMessage(byte[] value) {
          bundle.putByteArray("startMessage", value);
          return this;
        }

        @Override
        public BuildStep setStartMessage(byte[] value) {
          return putStartMessage(value);
        }

        @Override
        public StartResponse build() {
          final StartResponse result = new StartResponse(bundle);
          // Fresh bundle after build, so the returned response keeps its own bundle and a reused
          // builder starts empty.
          bundle = new Bundle();
          return result;
        }
      }

      /**
       * @throws IllegalArgumentException if the given bundle is invalid.
       */
      public static void validate(Bundle bundle) {
        if (bundle == null) {
          throw new IllegalArgumentException("Bundle is null");
        }
        // startMessage is the one key this response passes through requireKey.
        requireKey(bundle, "startMessage", byte[].class);
      }

      private final Bundle bundle;

      private StartResponse(Bundle bundle) {
        validate(bundle);
        this.bundle = bundle;
      }

      public Bundle toBundle() {
        return copy(bundle);
      }
    }
  }

  public interface Authenticate {
    final class AuthenticateRequest {
      public static AuthenticateRequest fromBundle(Bundle bundle) {
        // Null input yields null; otherwise the constructor validates the bundle returned by copy.
        return (bundle != null) ? new AuthenticateRequest(copy(bundle)) : null;
      }

      /**
       * @throws IllegalArgumentException if the given bundle is invalid.
       */
      public static void validate(Bundle bundle) {
        if (bundle == null) {
          throw new IllegalArgumentException("Bundle is null");
        }
        // challenge is the only key checked with requireKey; the two Bundle-valued keys and three
        // flags go through optionalKey.
        requireKey(bundle, "challenge", byte[].class);
        optionalKey(bundle, "auxArguments", Bundle.class);
        optionalKey(bundle, "additionalKeyMaterial", Bundle.class);
        optionalKey(bundle, "refreshVerifier", Boolean.class);
        optionalKey(bundle, "useDebugKey", Boolean.class);
        optionalKey(bundle, "allowMultiSession", Boolean.class);
      }

      private final Bundle bundle;

      private AuthenticateRequest(Bundle bundle) {
        validate(bundle);
        this.bundle = bundle;
      }

      /**
       * Throws IllegalStateException when challenge is absent, like
       * RegisterRequest.getRequestMessage.
       */
      public byte[] getChallenge() {
        if (!bundle.containsKey("challenge")) {
          throw new IllegalStateException();
        }
        return bundle.getByteArray("challenge");
      }

      /**
       * Returns null, not an empty bundle, when auxArguments is absent; getAdditionalKeyMaterial
       * below behaves the same.
       */
      public Bundle getAuxArguments() {
        if (!bundle.containsKey("auxArguments")) {
          return null;
        }
        return bundle.getBundle("auxArguments");
      }

      public Bundle getAdditionalKeyMaterial() {
        if (!bundle.containsKey("additionalKeyMaterial")) {
          return null;
        }
        return bundle.getBundle("additionalKeyMaterial");
      }

      public boolean getRefreshVerifier(boolean defaultValue) {
        if (!bundle.containsKey("refreshVerifier")) {
          return defaultValue;
        }
        return bundle.getBoolean("refreshVerifier");
      }

      public boolean getUseDebugKey(boolean defaultValue) {
        if (!bundle.containsKey("useDebugKey")) {
          return defaultValue;
        }
        return bundle.getBoolean("useDebugKey");
      }

      /**
       * Like the other flags: with no allowMultiSession key, getAllowMultiSession(false) returns
       * false and getAllowMultiSession(true) returns true.
       */
      public boolean getAllowMultiSession(boolean defaultValue) {
        if (!bundle.containsKey("allowMultiSession")) {
          return defaultValue;
        }
        return bundle.getBoolean("allowMultiSession");
      }
    }

    final class AuthenticateResponse {
      /**
       * Staged builder: setResponse must come before build().
       */
      public static ResponseStep builder() {
        return new Builder();
      }

      public interface ResponseStep {
        BuildStep setResponse(byte[] value);
      }

      public interface BuildStep {
        AuthenticateResponse build();
      }

      private static final class Builder implements ResponseStep, BuildStep {
        private Bundle bundle = new Bundle();

        private Builder() {
        }

        public Builder putResponse(byte[] value) {
          bundle.putByteArray("response", value);
          return this;
        }

        @Override
        public BuildStep setResponse(byte[] value) {
          return putResponse(value);
        }

        @Override
        public AuthenticateResponse build() {
          final AuthenticateResponse result = new AuthenticateResponse(bundle);
          // Fresh bundle after build, as in the other response builders.
          bundle = new Bundle();
          return result;
        }
      }

      /**
       * @throws IllegalArgumentException if the given bundle is invalid.
       */
      public static void validate(Bundle bundle) {
        if (bundle == null) {
          throw new IllegalArgumentException("Bundle is null");
        }
        // response is the one key this response passes through requireKey.
        requireKey(bundle, "response", byte[].class);
      }

      private final Bundle bundle;

      private AuthenticateResponse(Bundle bundle) {
        validate(bundle);
        this.bundle = bundle;
      }

      /**
       * dispatch calls this to produce the success bundle that invoke returns.
       */
      public Bundle toBundle() {
        return copy(bundle);
      }
    }
  }
}
