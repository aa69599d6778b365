/*
 * Supplies parser instances to the dependency injector. Each provide method ignores its arguments
 * and delegates to a package-level factory that returns a new object on every call, so no parser
 * is shared between callers. Code in this package can also call the factories directly.
 */
package com.facebook.mobileidservices.feo2.core.message;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public abstract class ParserProvider {

    /**
     * None of the three parameters is read; the result depends on nothing passed in.
     */
    public static final LengthPrefixedParser provideLengthPrefixedParser(
            final int unused,
            final InjectionContext injector,
            final Object reference) {
        return newLengthPrefixedParser();
    }

    public static final HandshakeParser provideHandshakeParser(
            final int unused,
            final InjectionContext injector,
            final Object reference) {
        return newHandshakeParser();
    }

    public static final SuiteMessage.Parser provideSuiteParser(
        final int unused,
        final InjectionContext injector,
        final Object reference) {
        return newSuiteParser();
    }

    public static final SuiteKeyMessage.Parser provideMessageParser(
        final int unused,
        final InjectionContext injector,
        final Object reference) {
        return newMessageParser();
    }

    /**
     * Each factory returns a new instance; the parser classes hold no fields.
     */
    static SuiteKeyMessage.Parser newMessageParser() {
        return new SuiteKeyMessage.Parser();
    }

    static SuiteMessage.Parser newSuiteParser() {
        return new SuiteMessage.Parser();
    }

    static HandshakeParser newHandshakeParser() {
        return new HandshakeParser();
    }

    static LengthPrefixedParser newLengthPrefixedParser() {
        return new LengthPrefixedParser();
    }

}
