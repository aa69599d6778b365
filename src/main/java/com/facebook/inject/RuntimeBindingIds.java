/*
 * Turns a class, or its binding annotation when one is given, into an upper-snake constant name
 * and reads the public static int of that name from BindingIds by reflection.
 */
package com.facebook.inject;

import com.facebook.di.BindingIds;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Looks a class's binder id up at run time by name: the BindingIds constant named after the class
 * (FooBarStore -> FOO_BAR_STORE), or after the binding annotation when there is one. -1 means none.
 */
public class RuntimeBindingIds {

  public static int lookup(Class type, /* Nullable */ Class annotation) {
    // The annotation always wins when it is given. For example, type FooStore with annotation Bar
    // looks up BAR, not FOO_STORE.
    String name = constantName((annotation != null ? annotation : type).getSimpleName());
    try {
      Field field = BindingIds.class.getField(name);
      // getField finds only public fields, inherited ones included. A match that is not static
      // gives -1 instead of being read.
      return Modifier.isStatic(field.getModifiers()) ? field.getInt(null) : -1;
    } catch (NoSuchFieldException | IllegalAccessException e) {
      return -1;
    }
  }

  private static String constantName(String simpleName) {
    StringBuilder name = new StringBuilder();
    for (int i = 0; i < simpleName.length(); i++) {
      char c = simpleName.charAt(i);
      // An underscore goes only before a capital that follows a non-capital, so runs of capitals
      // stay together: URLLoader gives URLLOADER, fooBar gives FOO_BAR and Foo2Bar gives FOO2_BAR.
      if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(simpleName.charAt(i - 1))) {
        name.append('_');
      }
      name.append(Character.toUpperCase(c));
    }
    return name.toString();
  }
}
