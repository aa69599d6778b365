/*
 * Models a user identity made of an account, a uid, optional claims and a placeholder-claim flag.
 * It builds a caret-joined key, writes itself into ParamsMap payloads, and defines equality on the
 * account, the uid and the claims. The factory builds identities whose account and uid are the
 * same user id.
 */
package com.facebook.analytics2.session

import com.facebook.crudolib.params.ParamsArray
import com.facebook.crudolib.params.ParamsMap
import com.facebook.crudolib.params.ParamsPool
import java.util.Arrays

open class UserIdentity protected constructor(
    private val account: String?,
    val uid: String?,
    private val claimsInfo: String?,
    private val placeholderClaim: Boolean
) {
  /**
   * Leaves the placeholder claim off.
   */
  protected constructor(accountId: String?, uid: String?, claimsInfo: String?)
      : this(accountId, uid, claimsInfo, false)

  open val accountId: String?
    get() = account

  open val subjectId: String?
    get() = uid

  open val secondaryKey: String?
    get() = null

  /**
   * Joins account, uid, secondaryKey and claimsInfo with '^', using empty text for nulls; for
   * example, account "42" and uid "42" with no claims gives "42^42^^". It reads the stored
   * account, not the overridable accountId.
   */
  fun toKey(): String {
    return "${account ?: ""}^${uid ?: ""}^${secondaryKey ?: ""}^${claimsInfo ?: ""}"
  }

  open fun writeTo(params: ParamsMap, pool: ParamsPool) {
    params.put("uid", uid)
    // account_id is written only when it differs from uid, so identities built by the factory send
    // uid alone.
    if (!usesUidAsAccount()) {
      params.put("account_id", account)
    }
    // When claims are present, the array holds the placeholder claim first if that flag is set,
    // then the claims text; without claims, no "claims" entry is written.
    claimsInfo?.let {
      val claims = pool.acquireArray()
      this.addPlaceholderClaim(claims)
      claims.add(it)
      params.put("claims", claims)
    }
  }

  private fun usesUidAsAccount(): Boolean {
    return uid == account
  }

  protected fun addPlaceholderClaim(claims: ParamsArray) {
    if (this.placeholderClaim) {
      claims.add("<falco_acs_placeholder_claim>")
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    } else if (other == null || javaClass != other.javaClass) {
      return false
    }
    val userIdentity = other as UserIdentity
    return (account == userIdentity.account
        && uid == userIdentity.uid
        && claimsInfo == userIdentity.claimsInfo)
  }

  /**
   * Hashes the same four parts that toKey joins, with nulls taken as empty text.
   */
  override fun hashCode(): Int {
    return Arrays.hashCode(
        arrayOf<Any>(
            account ?: "",
            uid ?: "",
            secondaryKey ?: "",
            claimsInfo ?: ""))
  }

  companion object Factory {
    @JvmStatic
    fun create(userId: String?): UserIdentity? {
      return userId?.let {
        UserIdentity(it, it, null)
      }
    }

    @JvmStatic
    fun create(userId: String?, claims: String?): UserIdentity? {
      return userId?.let {
        UserIdentity(it, it, claims)
      }
    }
  }
}
