/*
 * Declares an asynchronous backup service that loads a feature's stored data or saves data for it,
 * plus a factory interface that builds the service from an Android Context.
 */
package com.facebook.mobileidservices.feo2.backup

import android.content.Context
import com.facebook.common.async.AsyncResult
import com.facebook.secure.backup.contracts.BackupData
import com.facebook.secure.backup.contracts.BackupLoadResult
import com.facebook.secure.backup.contracts.BackupSaveResult

interface FeO2BackupService {

    fun fetchFeature(feature: FeO2BackupFeatures): AsyncResult<BackupLoadResult>

    fun fetchFeatureWithData(
        feature: FeO2BackupFeatures,
        data: BackupData
    ): AsyncResult<BackupSaveResult>

    interface FeO2BackupFactory {
        fun create(context: Context): FeO2BackupService?
    }

    /**
     * Factory that yields no service, so callers of create must handle a null result.
     */
    class NoOpFeO2BackupFactory(): FeO2BackupFactory {
        override fun create(context: Context): FeO2BackupService? {
            return null
        }

    }
}
