// Stand-in for the maker's crash-reporting library (ACRA fork): a report could not be sent.
// Not served by any registry.
package com.facebook.acra.sender;

public class ReportSenderException extends Exception {
  public ReportSenderException(String message, Throwable cause) {
    super(message, cause);
  }
}
