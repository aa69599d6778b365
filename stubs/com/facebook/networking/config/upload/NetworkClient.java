package com.facebook.networking.config.upload;

/** Stand-in for the maker's networking upload config type NetworkClient (com.facebook.networking.config.upload); named only. */
public interface NetworkClient {}
