package com.facebook.inject;

/** What a binding factory receives as its injector: any injection context. */
public interface InjectorLike {}
