/*
 * Lists the backup features, each pairing a short id string, returned by getId, with a backup
 * category.
 */
package com.facebook.mobileidservices.feo2.backup

import com.facebook.secure.backup.contracts.BackupFeatureCategory

/**
 * BackupFeature entries for FeO2 backup storage
 */
enum class FeO2BackupFeatures(
    private val feature: String,
    val backupFeatureCategory: BackupFeatureCategory,
) {
    AUTOCONF_COOKIE("ac", BackupFeatureCategory.DEVICE);
    fun getId() = feature
}
