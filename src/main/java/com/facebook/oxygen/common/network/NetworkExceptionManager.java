/*
 * Classifies a Throwable against an ordered table of known network failures. On a match it either
 * files the exception with the error reporter under a rule-specific category or only increments a
 * counter. Each enum constant wraps an ExceptionMatcher built from an exception class, an optional
 * message substring, an action and, for one rule, a message mapper. handleNetworkException tries
 * the constants in declaration order and returns true as soon as one matches with Recategorize or
 * Count, so earlier constants take precedence. A false result means no rule handled the exception.
 */
package com.facebook.oxygen.common.network;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.network.certpath.CertPathFormatter;
import com.facebook.oxygen.common.network.matcher.ExceptionMatcher;
import com.facebook.oxygen.common.network.matcher.MatchResult;
import com.facebook.preloads.platform.common.logging.Logger2;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Acts on a subset of network-related exceptions, either recategorizing or counting them. If it
 * does not recognize the exception to deal with, it'll return false.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class NetworkExceptionManager {

  /**
   * Counter sink; Count actions log a path built from the lowercased rule name.
   */
  private final InjectProvider<Logger2> networkCounter =
      InjectorRegistry.getProvider(BindingIds.COUNTER_LOGGER);

  private final InjectProvider<ErrorReporter> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  public static final NetworkExceptionManager create(
      int injectorId, InjectionContext injectionContext, Object toInject) {
    return new NetworkExceptionManager();
  }

  public boolean handleNetworkException(Throwable ex) {
    // values() returns constants in declaration order, so a rule's place in the enum decides which
    // one wins when several could match.
    for (NetworkExceptions knownException : NetworkExceptions.values()) {
      MatchResult matchedExceptionResult = knownException.apply(ex);
      if (matchedExceptionResult.matched) {
        NetworkExceptionAction action = knownException.getAction();
        switch (action) {
          case Recategorize:
            // A match may carry a message; without one, the report has only the category and the
            // exception. Example: a match on CertificateTrustNotFound is reported as
            // RECATEGORIZED_NETWORK_EX_CertificateTrustNotFound, plus the match's message when it
            // has one.
            if (matchedExceptionResult.message == null) {
              errorReporter.get().report("RECATEGORIZED_NETWORK_EX_" + knownException.name(), ex);
            } else {
              errorReporter
                  .get()
                  .report(
                      "RECATEGORIZED_NETWORK_EX_" + knownException.name(),
                      matchedExceptionResult.message,
                      ex);
            }
            return true;
          case Count:
            // Example: a match on UnknownHost logs "/network/exceptions/unknownhost". Locale.US
            // keeps the lowercasing the same whatever the device locale is.
            networkCounter
                .get()
                .log("/network/exceptions/" + knownException.name().toLowerCase(Locale.US));
            return true;
          // An action other than the two handled values is reported but does not return, so the
          // loop goes on to try the remaining rules.
          default:
            errorReporter
                .get()
                .report(
                    "NETWORK_MANAGER_UNKNOWN_EX_ACTION",
                    "Unrecognized action " + action + " for " + action.name());
        }
      }
    }
    // Reached when no rule matched with a handled action.
    return false;
  }

  public enum NetworkExceptionAction {
    /** Reports the exception under a dedicated category. */
    Recategorize,

    /** Only counts the exception instead of reporting it. */
    Count,
  }

  /**
   * Ordered rule table in which each constant pairs one ExceptionMatcher with its name. The name
   * becomes part of the report category or counter path, so renaming a constant changes what is
   * reported or logged.
   */
  enum NetworkExceptions {
    /**
     * CertificateExpiredException and CertificateNotYetValidException are subclasses of
     * CertificateException, and both of their rules are listed ahead of the broader Certificate
     * rule, so order decides which name is used when more than one would match.
     */
    CertificateExpired(
        getBuilderForClass(CertificateExpiredException.class)
            .withAction(NetworkExceptions.recategorize())
            .build()),
    /**
     * Also attaches a CertPathFormatter as message mapper, the only rule that does.
     */
    CertificateTrustNotFound(
        getBuilderForClass(CertPathValidatorException.class)
            .withMessageSubstring("Trust anchor for certification path not found")
            .withAction(NetworkExceptions.recategorize())
            .withMessageMapper(new CertPathFormatter())
            .build()),
    CertificateNotYetValid(
        getBuilderForClass(CertificateNotYetValidException.class)
            .withAction(NetworkExceptions.recategorize())
            .build()),
    Certificate(
        getBuilderForClass(CertificateException.class)
            .withAction(NetworkExceptions.recategorize())
            .build()),
    // Remote peer identity is not verified.
    SSLPeerUnverified(
        getBuilderForClass(SSLPeerUnverifiedException.class)
            .withAction(NetworkExceptions.recategorize())
            .build()),
    /**
     * Rules without a substring are keyed on exception class alone. The others are further
     * constrained by the given message substring.
     */
    UnknownHost(getBuilderForClass(UnknownHostException.class).withAction(NetworkExceptions.count()).build()),
    // Destination host is unreachable.
    NoRouteToHost(getBuilderForClass(NoRouteToHostException.class).withAction(NetworkExceptions.count()).build()),
    /**
     * Several IOException rules differ only in their substring. A message that contains more than
     * one of them is handled by whichever rule comes first here.
     */
    IO_StreamResetRefused(
        getBuilderForClass(IOException.class)
            .withMessageSubstring("stream was reset: REFUSED_STREAM").withAction(NetworkExceptions.count())
            .build()),
    IO_StreamResetCancel(
        getBuilderForClass(IOException.class)
            .withMessageSubstring("stream was reset: CANCEL").withAction(NetworkExceptions.count())
            .build()),
    IO_StreamUnexpectedEnd(
        getBuilderForClass(IOException.class)
            .withMessageSubstring("unexpected end of stream")
            .withAction(NetworkExceptions.count())
            .build()),
    /**
     * "closed" and "shutdown" are broad substrings, placed after the more specific stream rules.
     */
    IO_Closed(
        getBuilderForClass(IOException.class)
            .withMessageSubstring("closed").withAction(NetworkExceptions.count())
            .build()),
    IO_Shutdown(
        getBuilderForClass(IOException.class)
            .withMessageSubstring("shutdown").withAction(NetworkExceptions.count())
            .build()),
    IO_UnexpectedResponseCode(
        getBuilderForClass(IOException.class)
            .withMessageSubstring("Unexpected response code for CONNECT")
            .withAction(NetworkExceptions.count())
            .build()),
    // Proxy authentication failure.
    IO_ProxyAuth(
        getBuilderForClass(IOException.class)
            .withMessageSubstring("Failed to authenticate with proxy").withAction(NetworkExceptions.count())
            .build()),
    SSL_ConnectionTimedOut(
        getBuilderForClass(SSLException.class)
            .withMessageSubstring("Connection timed out").withAction(NetworkExceptions.count())
            .build()),
    SSL_ConnectionClosedByPeer(
        getBuilderForClass(SSLException.class)
            .withMessageSubstring("Connection closed by peer").withAction(NetworkExceptions.count())
            .build()),
    SSL_ConnectionResetByPeer(
        getBuilderForClass(SSLException.class)
            .withMessageSubstring("Connection reset by peer").withAction(NetworkExceptions.count())
            .build()),
    SSL_ConnectionRefused(
        getBuilderForClass(SSLException.class)
            .withMessageSubstring("Connection refused").withAction(NetworkExceptions.count())
            .build()),
    SSL_SoftwareCausedConnectionAbort(
        getBuilderForClass(SSLException.class)
            .withMessageSubstring("Software caused connection abort").withAction(NetworkExceptions.count())
            .build()),
    SSL_BrokenPipe(
        getBuilderForClass(SSLException.class)
            .withMessageSubstring("Broken pipe").withAction(NetworkExceptions.count())
            .build()),
    SSLHandshake_ConnectionClosedByPeer(
        getBuilderForClass(SSLHandshakeException.class)
            .withMessageSubstring("Connection closed by peer").withAction(NetworkExceptions.count())
            .build()),
    SSLHandshake_ConnectionResetByPeer(
        getBuilderForClass(SSLHandshakeException.class)
            .withMessageSubstring("Connection reset by peer").withAction(NetworkExceptions.count())
            .build()),
    SSLHandshake_ConnectionRefusedByPeer(
        getBuilderForClass(SSLHandshakeException.class)
            .withMessageSubstring("Connection refused").withAction(NetworkExceptions.count())
            .build()),
    SSLHandshake_ConnectionTimedOut(
        getBuilderForClass(SSLHandshakeException.class)
            .withMessageSubstring("Connection timed out").withAction(NetworkExceptions.count())
            .build()),
    SSLHandshake_SoftwareCausedConnectionAbort(
        getBuilderForClass(SSLHandshakeException.class)
            .withMessageSubstring("Software caused connection abort").withAction(NetworkExceptions.count())
            .build()),
    // Certificate chain validation failed.
    SSLHandshake_ChainValidationFailed(
        getBuilderForClass(SSLHandshakeException.class)
            .withMessageSubstring("Chain validation failed")
            .withAction(NetworkExceptions.recategorize())
            .build()),
    SSLProtocol(
        getBuilderForClass(SSLProtocolException.class)
            .withMessageSubstring("Failure in SSL library").withAction(NetworkExceptions.count())
            .build()),
    Socket_ConnectionResetByPeer(
        getBuilderForClass(SocketException.class)
            .withMessageSubstring("ECONNRESET").withAction(NetworkExceptions.count())
            .build()),
    Socket_ConnectionTimeout(
        getBuilderForClass(SocketException.class)
            .withMessageSubstring("ETIMEDOUT").withAction(NetworkExceptions.count())
            .build()),
    Socket_SoftwareCausedConnectionAbort(
        getBuilderForClass(SocketException.class)
            .withMessageSubstring("Software caused connection abort").withAction(NetworkExceptions.count())
            .build()),
    SocketTimeout(
        getBuilderForClass(SocketTimeoutException.class).withAction(NetworkExceptions.count()).build()),
    /**
     * The Apache HTTP connect timeout, counted like the java.net timeouts.
     */
    ConnectTimeout(
        getBuilderForClass(ConnectTimeoutException.class).withAction(NetworkExceptions.count())
            .build()),

    Connect(getBuilderForClass(ConnectException.class).withAction(NetworkExceptions.count())
            .build()),
    /**
     * The lone semicolon ends the constant list so that the fields and methods below can follow.
     */
    ;

    /**
     * Set once by the constructor; the action, description and matching methods all delegate to
     * it.
     */
    private ExceptionMatcher mRule;

    NetworkExceptions(ExceptionMatcher rule) {
      mRule = rule;
    }

    /** Returns the action to be taken once the exception is matched. */
    public NetworkExceptionAction getAction() {
      return mRule.getAction();
    }

    public String getDescription() {
      return mRule.toString();
    }

    public MatchResult apply(Throwable t) {
      return mRule.match(t);
    }

    /**
     * Start of the ExceptionMatcher builder chain used by every constant. The returned stage takes
     * an optional substring, the action, an optional mapper and then build().
     */
    static <T extends Throwable> ExceptionMatcher.MessageStage<T> getBuilderForClass(Class<T> clazz) {
      return ExceptionMatcher.matching(clazz);
    }

    /**
     * recategorize and count are shorthands for the two action values, used in the constant
     * initializers.
     */
    static NetworkExceptionAction recategorize() {
      return NetworkExceptionAction.Recategorize;
    }

    static NetworkExceptionAction count() {
      return NetworkExceptionAction.Count;
    }
  }
}
