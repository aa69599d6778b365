/*
 * Implements the four Feo2Service calls. Each call unpacks the request's flags, message bytes and
 * bundles, passes them with the stored application context to the ProtocolHandler, and wraps the
 * returned bytes in the matching response builder. query and start accept a null request and fall
 * back to defaults, while register and authenticate reject it with IllegalArgumentException.
 * Bundles of auxiliary attributes and extra key material become immutable maps and lists: an
 * absent or empty bundle becomes null, and any empty value is rejected. No method reads the caller
 * argument.
 */
package com.facebook.mobileidservices.feo2.core.service;

import android.content.Context;
import android.os.Bundle;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.bytes.ImmutableBytes;
import com.facebook.mobileidservices.feo2.core.cache.ProtocolHandler;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.facebook.oxygen.sdk.identity.feo2.Feo2Api.Authenticate.AuthenticateRequest;
import com.facebook.oxygen.sdk.identity.feo2.Feo2Api.Authenticate.AuthenticateResponse;
import com.facebook.oxygen.sdk.identity.feo2.Feo2Api.Feo2Service;
import com.facebook.oxygen.sdk.identity.feo2.Feo2Api.Query.QueryRequest;
import com.facebook.oxygen.sdk.identity.feo2.Feo2Api.Query.QueryResponse;
import com.facebook.oxygen.sdk.identity.feo2.Feo2Api.Register.RegisterRequest;
import com.facebook.oxygen.sdk.identity.feo2.Feo2Api.Register.RegisterResponse;
import com.facebook.oxygen.sdk.identity.feo2.Feo2Api.Start.StartRequest;
import com.facebook.oxygen.sdk.identity.feo2.Feo2Api.Start.StartResponse;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class KeyMaterialHandler implements Feo2Service {
  private final ProtocolHandler keyProvider;
  private final Context appContext;

  public KeyMaterialHandler(ProtocolHandler keyProvider, Context appContext) {
    this.keyProvider = keyProvider;
    this.appContext = appContext;
  }

  @Override
  public QueryResponse query(String caller, QueryRequest request)
      throws FeO2Exception {
    // With a null request, debugRequested stays false.
    boolean debugRequested = false;
    if (request != null) {
      debugRequested = request.getUseDebugKey(false);
    }
    // checkNotNull throws NullPointerException if the handler was built without a context, before
    // the ProtocolHandler is reached.
    byte[] capabilities =
        keyProvider.encryptCapabilities(Preconditions.checkNotNull(appContext), debugRequested);
    return QueryResponse.builder().setCapabilities(
        capabilities).build();
  }

  @Override
  public RegisterResponse register(
      String caller, RegisterRequest request)
      throws FeO2Exception {
    if(request == null) {
      throw new IllegalArgumentException("Empty request");
    }
    boolean debugRequested = request.getUseDebugKey(false);
    boolean backupAttributes = request.getBackupAttributes(false);
    byte[] registerRequest = request.getRequestMessage();
    // aux is null when the bundle is absent or empty, and that null is passed to handleRequest
    // unchanged.
    ImmutableMap<String, ImmutableBytes> aux = toAttributeMap(request.getAuxAttributes());

    byte[] capabilities =
        keyProvider.handleRequest(
            Preconditions.checkNotNull(appContext),
            registerRequest,
            aux,
            debugRequested,
            backupAttributes);
    // The bytes returned by handleRequest go into the verifier field of the response.
    RegisterResponse.BuildStep response = RegisterResponse.builder().setVerifier(capabilities);
    return response.build();
  }

  @Override
  public StartResponse start(String s, StartRequest request) throws FeO2Exception {
    // With a null request, every value falls back: both flags are false, message is null,
    // maxSessions is 1 and overriddenTtl is null.
    boolean debugKeyWanted = request != null && request.getUseDebugKey(false);
    byte[] message = request != null ? request.getRequestMessage() : null;
    boolean backupAttributes = request != null && request.getBackupAttributes(false);
    int maxSessions = request != null ? request.getMaxSessionAmount(1) : 1;
    // overriddenTtl is null when request is null; otherwise it is whatever
    // getSessionTtlOverrideMinutes(10) returns.
    Integer overriddenTtl = request != null ? request.getSessionTtlOverrideMinutes(10) : null;
    byte[] response = keyProvider.startSession(Preconditions.checkNotNull(appContext), message, debugKeyWanted, backupAttributes, maxSessions, overriddenTtl);
    StartResponse.BuildStep builder = StartResponse.builder().setStartMessage(response);
    return builder.build();
  }

  @Override
  public AuthenticateResponse authenticate(String caller, AuthenticateRequest request)
      throws FeO2Exception {
    if(request == null) {
      throw new IllegalArgumentException("Empty request");
    }
    byte[] challenge = request.getChallenge();
    ImmutableMap<String, ImmutableBytes> aux = toAttributeMap(request.getAuxArguments());
    // Either conversion throws IllegalArgumentException on an empty value before the
    // ProtocolHandler is called.
    ImmutableList<ImmutableBytes> keyMaterial = toKeyMaterialList(request.getAdditionalKeyMaterial());
    // if the verifier needs to be refreshed
    boolean refreshVerifier = request.getRefreshVerifier(false);
    boolean debugMode = request.getUseDebugKey(false);
    boolean allowMultipleUses = request.getAllowMultiSession(false);

    // The bytes the handler returns become the response field of AuthenticateResponse.
    byte[] capabilities =
        keyProvider.respondToChallenge(
            Preconditions.checkNotNull(appContext),
            challenge,
            aux,
            keyMaterial,
            refreshVerifier,
            debugMode,
            allowMultipleUses);
    return AuthenticateResponse.builder()
        .setResponse(capabilities)
        .build();
  }

  /**
   * Returns null rather than an empty map for a missing or empty bundle, so callers must accept
   * null. Each key must hold a non-empty byte array: a key holding zero bytes, or a value of
   * another type (which getByteArray reads as null), throws before any map is returned. Bundle
   * keys are distinct, so the builder never sees a duplicate key.
   */
  private ImmutableMap<String, ImmutableBytes> toAttributeMap(Bundle auxArguments) {
    if (auxArguments == null || auxArguments.isEmpty()) {
      return null;
    }
    ImmutableMap.Builder<String, ImmutableBytes> builder = ImmutableMap.builder();
    for(String name : auxArguments.keySet()) {
      byte[] value = auxArguments.getByteArray(name);
      if (value == null || value.length == 0) {
        throw new IllegalArgumentException("No value provided for attribute " + name);
      }
      builder.put(name, ImmutableBytes.of(value));
    }
    return builder.build();
  }

  // Values are taken in the sorted order of their keys.
  private ImmutableList<ImmutableBytes> toKeyMaterialList(Bundle keyMaterial) {
    // An absent or empty bundle yields null, not an empty list.
    if (keyMaterial == null || keyMaterial.isEmpty()) {
      return null;
    }
    ArrayList<String> indices = new ArrayList<>(keyMaterial.keySet());
    // Sorting compares the keys as strings, so keys 1, 2 and 10 come out in the order 1, 10, 2.
    Collections.sort(indices);
    ImmutableList.Builder<ImmutableBytes> builder = ImmutableList.builder();
    for (String name: indices) {
      byte[] value = keyMaterial.getByteArray(name);
      // A missing, empty or non-byte-array value aborts the whole conversion, and the error
      // message names the key.
      if (value == null || value.length == 0) {
        throw new IllegalArgumentException("Empty value for additional key material " + name);
      }
      builder.add(ImmutableBytes.of(value));
    }
    return builder.build();
  }
}
