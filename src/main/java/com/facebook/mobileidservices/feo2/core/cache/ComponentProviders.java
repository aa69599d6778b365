/*
 * Builds the cache, protocol and attribute objects for dependency injection. Each provide method
 * ignores its three arguments and calls a create method, which looks up dependencies by binding id
 * and passes them to a constructor. Lookups go through Ultralight.get with a cast, or through
 * InjectorRegistry.getById with no cast. Every create method calls new, so each provide call
 * yields a fresh object, while its dependencies are whatever the bindings return.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.mobileidservices.feo2.backup.FeO2BackupService;
import com.facebook.mobileidservices.feo2.core.agreement.X25519KeyAgreement;
import com.facebook.mobileidservices.feo2.core.attribute.AttributeRegistry;
import com.facebook.mobileidservices.feo2.core.crypto.AeadCipher;
import com.facebook.mobileidservices.feo2.core.crypto.EnvelopeBuilder;
import com.facebook.mobileidservices.feo2.core.crypto.HkdfKeyChain;
import com.facebook.mobileidservices.feo2.core.crypto.HkdfSha256;
import com.facebook.mobileidservices.feo2.core.crypto.SecureRandomProvider;
import com.facebook.mobileidservices.feo2.core.crypto.TinkAeadDecryptor;
import com.facebook.mobileidservices.feo2.core.message.HandshakeParser;
import com.facebook.mobileidservices.feo2.core.message.LengthPrefixedParser;
import com.facebook.mobileidservices.feo2.core.message.SuiteKeyMessage;
import com.facebook.mobileidservices.feo2.core.message.SuiteMessage;
import com.facebook.mobileidservices.feo2.core.trust.SecureLoggerBridge;
import com.facebook.mobileidservices.feo2.core.trust.ServerKeyProvider;
import com.facebook.mobileidservices.feo2.core.trust.TrustedCallerGuard;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.facebook.mobileidservices.feo2.support.SecureStore;
import com.facebook.mobileidservices.feo2.support.TimeBudget;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ComponentProviders {
    /**
     * The int, InjectionContext and injector arguments play no part in what any provide method
     * builds.
     */
    public static final ProtocolHandler provideRunner(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createRunner();
    }
    
    public static final SessionCacheDeps provideFetchStep(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createFetchStep();
    }
    
    public static final CallerAttribute provideTrustCheck(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createTrustCheck();
    }
    
    public static final AttributeFetcher2 provideAttributeBinder(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createAttributeBinder();
    }
    
    public static final AttributeFetcher provideAttributeFetcher(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createAttributeFetcher();
    }
    
    public static final SessionCache provideStateMachine(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createStateMachine();
    }
    
    public static final CallerInfoProvider provideCallerInfoProvider(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createCallerInfo();
    }
    
    /**
     * Go by the return type, not the method name: this returns the serializer that
     * createSessionFactory builds.
     */
    public static final CachedSession.CachedSessionSerializer provideSessionHandlerFactory(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createSessionFactory();
    }
    
    /**
     * Despite its name, this returns a HandshakeHash.HandshakeHashFactory, and no TimeBudget is
     * involved.
     */
    public static final HandshakeHash.HandshakeHashFactory provideTimeBudgetFactory(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createTimeBudgetFactory();
    }
    
    /**
     * Returns the ProtocolFactory that createSessionHandler assembles.
     */
    public static final ProtocolFactory provideFetchTimer(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createSessionHandler();
    }
    
    /**
     * Returns an HkdfKeyChain.Factory, the type createRunner later looks up under
     * HKDF_KEY_CHAIN_FACTORY.
     */
    public static final HkdfKeyChain.Factory provideBackupBuilder(
            int unused,
            InjectionContext injectionContext,
            Object injector) {
        return createBackupBuilder();
    }

    /**
     * Takes no dependencies, so no binding needs to resolve for this call.
     */
    static HkdfKeyChain.Factory createBackupBuilder() {
        return new HkdfKeyChain.Factory();
    }

    static ProtocolFactory createSessionHandler() {
        // The decryptor and HKDF instances are created per call rather than looked up. The key
        // agreement and logger come from Ultralight.get and the random provider from
        // InjectorRegistry.
        X25519KeyAgreement x25519 = (X25519KeyAgreement)
                Ultralight.get(BindingIds.X25519_KEY_AGREEMENT);
        FeO2Logger logger = (FeO2Logger)
                Ultralight.get(BindingIds.FEO2_LOGGER);
        // The decryptor is built over the looked-up logger, so the FEO2_LOGGER binding must
        // resolve before this line.
        TinkAeadDecryptor tinkAeadDecryptor = new TinkAeadDecryptor(logger);
        HkdfSha256 sha256 = new HkdfSha256();
        SecureRandomProvider randomProvider = InjectorRegistry.getById(BindingIds.SECURE_RANDOM_PROVIDER);
        return new ProtocolFactory(x25519, tinkAeadDecryptor, sha256, randomProvider);
    }

    static HandshakeHash.HandshakeHashFactory createTimeBudgetFactory() {
        return new HandshakeHash.HandshakeHashFactory();
    }

    /**
     * Needs the PROTOCOL_FACTORY, AEAD_CIPHER and HANDSHAKE_HASH_FACTORY bindings, and passes them
     * in that same order.
     */
    static CachedSession.CachedSessionSerializer createSessionFactory() {
        ProtocolFactory protocolFactory = (ProtocolFactory)
                Ultralight.get(BindingIds.PROTOCOL_FACTORY);
        AeadCipher aeadCipher = (AeadCipher)
                Ultralight.get(BindingIds.AEAD_CIPHER);
        HandshakeHash.HandshakeHashFactory handshakeHashFactory = (HandshakeHash.HandshakeHashFactory)
                Ultralight.get(BindingIds.HANDSHAKE_HASH_FACTORY);
        return new CachedSession.CachedSessionSerializer(
                protocolFactory, aeadCipher, handshakeHashFactory);
    }

    /**
     * The constructor takes the logger bridge first and the time budget second, the reverse of the
     * lookup order here.
     */
    static CallerInfoProvider createCallerInfo() {
        TimeBudget timeBudget = (TimeBudget)
                Ultralight.get(BindingIds.TIME_BUDGET);
        SecureLoggerBridge secureLoggerBridge = (SecureLoggerBridge)
                Ultralight.get(BindingIds.SECURE_LOGGER_BRIDGE);
        return new CallerInfoProvider(secureLoggerBridge, timeBudget);
    }

    /**
     * The clock comes from InjectorRegistry.getById and needs no cast, while the other four come
     * from Ultralight.get. The constructor order (caller info, store, logger, serializer, clock)
     * differs from the lookup order.
     */
    static SessionCache createStateMachine() {
        CallerInfoProvider callerInfoProvider = (CallerInfoProvider)
                Ultralight.get(BindingIds.CALLER_INFO_PROVIDER);
        com.facebook.common.time.SystemClock systemClock = InjectorRegistry.getById(BindingIds.SYSTEM_CLOCK);
        SecureStore secureStore = (SecureStore)
                Ultralight.get(BindingIds.SECURE_STORE);
        FeO2Logger logger = (FeO2Logger)
                Ultralight.get(BindingIds.FEO2_LOGGER);
        CachedSession.CachedSessionSerializer sessionHandler = (CachedSession.CachedSessionSerializer)
                Ultralight.get(BindingIds.CACHED_SESSION_SERIALIZER);
        return new SessionCache(
                callerInfoProvider, secureStore, logger, sessionHandler, systemClock);
    }

    /**
     * The monotonic clock is the one AttributeFetcher.fetchAll uses to compute its deadline, not
     * the system clock the session builders use.
     */
    static AttributeFetcher createAttributeFetcher() {
        AttributeRegistry attributeRegistry = (AttributeRegistry)
                Ultralight.get(BindingIds.ATTRIBUTE_REGISTRY);
        com.facebook.common.time.MonotonicNanoClock monotonicClock = InjectorRegistry.getById(BindingIds.MONOTONIC_CLOCK);
        return new AttributeFetcher(attributeRegistry, monotonicClock);
    }

    /**
     * Wraps whatever AttributeFetcher is bound under ATTRIBUTE_FETCHER.
     */
    static AttributeFetcher2 createAttributeBinder() {
        AttributeFetcher attributeFetcher = (AttributeFetcher)
                Ultralight.get(BindingIds.ATTRIBUTE_FETCHER);
        return new AttributeFetcher2(attributeFetcher);
    }

    /**
     * Only the guard factory is looked up; CallerAttribute gets no other dependency here.
     */
    static CallerAttribute createTrustCheck() {
        TrustedCallerGuard.GuardFactory guardFactory = (TrustedCallerGuard.GuardFactory)
                Ultralight.get(BindingIds.TRUSTED_CALLER_GUARD_FACTORY);
        return new CallerAttribute(guardFactory);
    }

    /**
     * Uses the same store, logger and clock bindings as createStateMachine, without the caller
     * info provider or serializer.
     */
    static SessionCacheDeps createFetchStep() {
        SecureStore secureStore = (SecureStore)
                Ultralight.get(BindingIds.SECURE_STORE);
        FeO2Logger logger = (FeO2Logger)
                Ultralight.get(BindingIds.FEO2_LOGGER);
        com.facebook.common.time.SystemClock systemClock = InjectorRegistry.getById(BindingIds.SYSTEM_CLOCK);
        return new SessionCacheDeps(secureStore, logger, systemClock);
    }

    /**
     * Looks up fifteen dependencies and passes them in the ProtocolHandler constructor's order,
     * which differs from the lookup order. For example, serverKeyProvider is looked up fourth but
     * passed fourteenth. When editing, follow the constructor's parameter list, not this sequence.
     */
    static ProtocolHandler createRunner() {
        SecureRandomProvider secureRandomProvider = InjectorRegistry.getById(BindingIds.SECURE_RANDOM_PROVIDER);
        AttributeRegistry attributeRegistry = (AttributeRegistry)
                Ultralight.get(BindingIds.ATTRIBUTE_REGISTRY);
        // The handler gets the AttributeFetcher2 bound under ATTRIBUTE_FETCHER2, not the bare
        // AttributeFetcher.
        AttributeFetcher2 attributeFetcher = (AttributeFetcher2)
                Ultralight.get(BindingIds.ATTRIBUTE_FETCHER2);
        ServerKeyProvider serverKeyProvider = InjectorRegistry.getById(BindingIds.SERVER_KEY_PROVIDER);
        EnvelopeBuilder envelopeBuilder = InjectorRegistry.getById(BindingIds.ENVELOPE_BUILDER);
        // The local is named sessionHandler but holds the SessionCache bound under SESSION_CACHE.
        SessionCache sessionHandler = (SessionCache)
                Ultralight.get(BindingIds.SESSION_CACHE);
        TimeBudget timeBudget = (TimeBudget)
                Ultralight.get(BindingIds.TIME_BUDGET);
        SuiteKeyMessage.Parser suiteKeyParser = (SuiteKeyMessage.Parser)
                Ultralight.get(BindingIds.SUITE_KEY_MESSAGE_PARSER);
        SuiteMessage.Parser suiteMessageParser = (SuiteMessage.Parser)
                Ultralight.get(BindingIds.SUITE_MESSAGE_PARSER);
        HandshakeParser handshakeParser = (HandshakeParser)
                Ultralight.get(BindingIds.HANDSHAKE_PARSER);
        LengthPrefixedParser lengthPrefixedParser = (LengthPrefixedParser)
                Ultralight.get(BindingIds.LENGTH_PREFIXED_PARSER);
        ProtocolFactory protocolFactory = (ProtocolFactory)
                Ultralight.get(BindingIds.PROTOCOL_FACTORY);
        HandshakeHash.HandshakeHashFactory handshakeHashFactory = (HandshakeHash.HandshakeHashFactory)
                Ultralight.get(BindingIds.HANDSHAKE_HASH_FACTORY);
        // HKDF_KEY_CHAIN_FACTORY must yield an HkdfKeyChain.Factory, the type provideBackupBuilder
        // returns.
        HkdfKeyChain.Factory backupBuilder = (HkdfKeyChain.Factory)
                Ultralight.get(BindingIds.HKDF_KEY_CHAIN_FACTORY);
        FeO2BackupService.FeO2BackupFactory backupFactory = (FeO2BackupService.FeO2BackupFactory)
                Ultralight.get(BindingIds.FEO2_BACKUP_FACTORY);
        return new ProtocolHandler(
                secureRandomProvider, attributeRegistry, attributeFetcher, envelopeBuilder, sessionHandler, timeBudget, suiteKeyParser, suiteMessageParser, handshakeParser, lengthPrefixedParser, protocolFactory, handshakeHashFactory, backupBuilder, serverKeyProvider, backupFactory);
    }
}
