package com.facebook.net.interceptor;

/**
 * Stand-in for the maker's networking library's BufferingInterceptor (com.facebook.net.interceptor),
 * which buffers a streamed response. StreamListener only names the type; no member is called.
 */
public class BufferingInterceptor {}
