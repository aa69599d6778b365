package com.facebook.crudolib.params;

/** Stand-in for crudolib's ParamsCollectionMap: the top-level params map a pool hands out. */
public class ParamsCollectionMap extends ParamsMap {}
