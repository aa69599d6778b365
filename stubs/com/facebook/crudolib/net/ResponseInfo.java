package com.facebook.crudolib.net;

/**
 * Stand-in for crudolib's ResponseInfo (com.facebook.crudolib.net): what a server answered. The
 * streaming listener only names the type; no member is called.
 */
public class ResponseInfo {}
