package com.facebook.mobileidservices.feo2.backup

import com.facebook.base.model.EmptyBase
import com.facebook.secure.backup.contracts.BackupData

/**
 * BackupData entry for FeO2 backup storage
 * This just wraps and manages a byte array
 *
 * deviceCookie: byte array representation of the device cookie.
 */
class FeO2BackupData(
  val deviceCookie: ByteArray
): EmptyBase(), BackupData {

  /**
   * Compares cookie contents, since ByteArray equality alone is by reference.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as FeO2BackupData

    if (!deviceCookie.contentEquals(other.deviceCookie)) return false

    return true
  }

  override fun hashCode(): Int {
    return deviceCookie.contentHashCode()
  }

  /**
   * Falls back to the default string, so cookie bytes never appear in it.
   */
  override fun toString(): String {
    return super.toString()
  }

  companion object PARSER {

    fun parse(byteArray: ByteArray): FeO2BackupData? {
      // Only version 1 is supported; the version is the first byte of the data
      if (byteArray.size <= 1 || byteArray[0] != 1.toByte())
        return null
      // Example: bytes [1, 7, 9] give cookie [7, 9]; a one-byte input is rejected, so the cookie
      // is never empty.
      return FeO2BackupData(byteArray.drop(1).toByteArray())
    }
  }
}
