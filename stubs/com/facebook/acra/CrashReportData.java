// Stand-in for the maker's crash-reporting library (ACRA fork): the fields of one crash report,
// stored and loaded in java.util.Properties text form. Not served by any registry.
package com.facebook.acra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CrashReportData extends HashMap<String, String> {

  public void store(OutputStream out, String comments) throws IOException {
    Properties properties = new Properties();
    properties.putAll(this);
    properties.store(out, comments);
  }

  public void load(InputStream in) throws IOException {
    Properties properties = new Properties();
    properties.load(in);
    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
      put((String) entry.getKey(), (String) entry.getValue());
    }
  }
}
