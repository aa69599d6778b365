/*
 * Immutable description of one API call, made with its Builder: a name, GET or POST, ordered
 * parameters and a retry count. build() copies the builder's parameters into an unmodifiable map,
 * so later changes to the builder leave already built requests as they were.
 */
package com.facebook.preloads.platform.support.http.method;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request to the API method called {@link #getName()}, with form parameters. */
public final class ApiRequest {

  public enum Method {
    GET,
    POST,
  }

  private final String name;
  private final Method method;
  private final Map<String, String> params;
  private final int retryLimit;

  private ApiRequest(Builder builder) {
    this.name = builder.name;
    this.method = builder.method;
    this.params = Collections.unmodifiableMap(new LinkedHashMap<>(builder.params));
    this.retryLimit = builder.retryLimit;
  }

  public String getName() {
    return name;
  }

  public Method getMethod() {
    return method;
  }

  /** In the order they were put. */
  public Map<String, String> getParams() {
    return params;
  }

  /** How many times a failed attempt is repeated; 0 means one attempt only. */
  public int getRetryLimit() {
    return retryLimit;
  }

  public static final class Builder {
    private String name;
    /**
     * The method is GET unless set, and retryLimit starts at 0, so a request is tried once unless
     * a limit is given.
     */
    private Method method = Method.GET;
    private final Map<String, String> params = new LinkedHashMap<>();
    private int retryLimit;

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setMethod(Method method) {
      this.method = method;
      return this;
    }

    /**
     * Putting the same key twice keeps its first position and the last value.
     */
    public Builder putParam(String key, String value) {
      params.put(key, value);
      return this;
    }

    public Builder setRetryLimit(int retryLimit) {
      this.retryLimit = retryLimit;
      return this;
    }

    public ApiRequest build() {
      return new ApiRequest(this);
    }
  }
}
