/*
 * Holds only the ScopeType enum, which scopes report through getScopeInfo() and which sets how
 * widely intents may reach.
 */
package com.facebook.secure.intent.plugins;

/** What a launcher's intents may reach; plugins are told the scope of each intent they see. */
public interface IntentScope {
  enum ScopeType {
    /** Only components of this app. */
    SAME_APP,
    /** Components of apps that pass a trust check. */
    TRUSTED_APP,
    /** Components of any app. */
    ANY_APP,
  }
}
