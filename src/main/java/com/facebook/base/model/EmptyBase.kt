package com.facebook.base.model

/** Base class with no fields by default */
open class EmptyBase
