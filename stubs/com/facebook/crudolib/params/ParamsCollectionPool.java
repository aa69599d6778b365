package com.facebook.crudolib.params;

/** Stand-in for crudolib's ParamsCollectionPool: a params pool a component owns (ParamsPool's behaviour). */
public class ParamsCollectionPool extends ParamsPool {}
