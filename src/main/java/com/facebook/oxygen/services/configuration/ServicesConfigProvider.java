/*
 * Content provider that exposes the services configuration as a one-row cursor and lets callers
 * change it through update. onInitialize resolves the restricted-mode controller, the init gate
 * and the device id store, then waits on the init gate. isAccessAllowed runs the signature check.
 * Query reads each flag live from its own store. Update walks a fixed list of keys; for each one
 * it checks the value's type, writes an audit entry, applies the value and counts it. Insert and
 * delete are not supported.
 */
package com.facebook.oxygen.services.configuration;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.facebook.common.build.BuildConstants;
import com.facebook.common.util.TriState;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditLogger;
import com.facebook.oxygen.common.component.provider.BaseContentProvider;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter;
import com.facebook.oxygen.common.firstparty.tos.TosTypes;
import com.facebook.oxygen.common.firstparty.tos.storage.TosManager;
import com.facebook.oxygen.common.firstparty.tos.storage.TosSubsystem;
import com.facebook.oxygen.common.init.InitGate;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;
import com.facebook.oxygen.services.configuration.keys.ConfigurationConstants.Keys;
import com.facebook.oxygen.services.configuration.tosflag.FBServicesTosAcceptedFlag;
import com.facebook.oxygen.services.signatures.SignatureChecker;
import com.facebook.oxygen.services.fbns.DeviceIdStore;
import com.facebook.oxygen.services.fbns.FamilyDeviceIdHolder;
import com.facebook.oxygen.services.fbns.FbnsKillSwitch;
import com.facebook.oxygen.services.fbns.PrivApiKillSwitch;
import com.facebook.oxygen.services.identity.config.KillSwitchConfig;
import com.facebook.preloads.platform.common.dogfooder.DogfooderPrefs;
import com.facebook.preloads.platform.common.secret.Secret;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import com.facebook.rti.common.gatekeeper.FbnsKeyRotationGatekeeper;
import com.facebook.rti.common.gatekeeper.FbnsSecureAuthGatekeeper;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Configuration provider. This provider supports query for configuration values and updating
 * them.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ServicesConfigProvider
    extends BaseContentProvider
{
    /**
     * Set in onInitialize, not at construction, and null until then; clearAppData also uses it to
     * enter restricted mode when clearing data fails.
     */
    private RestrictedModeController restrictedMode;

    private InitGate startupHelper;

    /**
     * Device id store: query reads from it through getOrCreateDeviceId, and a deviceId update
     * writes to it.
     */
    private DeviceIdStore fbnsConfig;

    /**
     * Signature checker, used both for the access check and for the signature state recorded in
     * each audit entry.
     */
    private final InjectProvider<SignatureChecker> configStore =
        Ultralight.getProvider(BindingIds.SIGNATURE_CHECKER);

    private final InjectProvider<PackageManager> packageManager =
        InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);

    private final InjectProvider<AuditLogger> eventLogger =
        Ultralight.getProvider(BindingIds.AUDIT_LOGGER);

    private final InjectProvider<ErrorReporter> errorReporter =
        InjectorRegistry.getProvider( BindingIds.ERROR_REPORTER);

    private final InjectProvider<ActivityManager> activityManager =
        Ultralight.getProvider(BindingIds.ACTIVITY_MANAGER, this);

    private final InjectProvider<KillSwitchConfig> identityKillSwitch =
        Ultralight.getProvider(BindingIds.IDENTITY_KILL_SWITCH_CONFIG);

    private final InjectProvider<FeatureGates> gatekeepers =
        Ultralight.getProvider(BindingIds.FEATURE_GATES);

    private final InjectProvider<TosManager> tosFlagStore =
        InjectorRegistry.getProvider(BindingIds.TOS_MANAGER);

    /**
     * Dogfooder preferences, edited only by the internal-build branch of update.
     */
    private final InjectProvider<DogfooderPrefs> eventBuilder =
        Ultralight.getProvider(BindingIds.DOGFOODER_PREFS);

    @Override
    protected void onInitialize() {
        restrictedMode =
            (RestrictedModeController) InjectorRegistry.getById(BindingIds.RESTRICTED_MODE_CONTROLLER);
        startupHelper = InjectorRegistry.getById(BindingIds.INIT_GATE);
        fbnsConfig = Ultralight.get(BindingIds.DEVICE_ID_STORE);
        // await() blocks until the init gate releases, so onInitialize returns only after that
        // point.
        startupHelper.await();
    }

    @Override
    protected String getMimeType(Uri uri) {
        return null;
    }

    @Override
    protected boolean isAccessAllowed() {
        // Only verifySignatures decides the outcome: if it returns, access is allowed, and an
        // exception from it propagates to the caller.
        configStore.get().verifySignatures();

        return true;
    }

    @Override
    protected Cursor queryRecords(
        Uri uri,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder)
    {
        // The URI authority names the caller in audit entries; a URI without one is logged as
        // configuration_provider.
        String caller =
            uri.getAuthority() == null ? "configuration_provider" : uri.getAuthority();
        logCall(caller, "query", "attempt");

        // Column names and the row values below are matched by position, so adding a column means
        // adding its value at the same index.
        final MatrixCursor cursor = new MatrixCursor(
            new String[]{
                Keys.restrictedMode,
                Keys.fbnsKillSwitch,
                Keys.deviceId,
                "fbns_secure_auth_gk",
                "fbns_secure_auth_key_rotation_gk",
                Keys.privApiKillSwitch,
                Keys.identityKillSwitch,
                Keys.servicesSupportStackRollout
            });

        // Booleans are encoded as 1 or 0, and the device id column holds the string itself. The
        // cursor always holds exactly this one row with all eight columns.
        cursor.addRow(
            new Object[]{
                isRestrictedMode() ? 1 : 0,
                isFbnsKillSwitchOn() ? 1 : 0,
                getFbnsConfigValue(),
                isFbnsSecureAuthGk() ? 1 : 0,
                isFbnsSecureAuthKeyRotationGk() ? 1 : 0,
                isPrivApiKillSwitchOn() ? 1 : 0,
                isIdentityKillSwitchOn() ? 1 : 0,
                isSupportStackRollout() ? 1 : 0
            });

        return cursor;
    }

    @Override
    protected int updateRecords(
        Uri uri,
        ContentValues values,
        String selection,
        String[] selectionArgs) {

        String caller =
            uri.getAuthority() == null ? "configuration_provider" : uri.getAuthority();
        // Counts the keys applied. Absent keys are skipped, so an empty ContentValues returns 0
        // and logs nothing.
        int updates = 0;

        // Keys are handled in a fixed order, and each one is applied before the next is checked. A
        // bad value for a later key therefore throws IllegalArgumentException after earlier keys
        // have already taken effect. For example, {Keys.restrictedMode: 1, Keys.fbnsKillSwitch:
        // "on"} first calls setTosAccepted(true) and then throws.
        if(values.containsKey(Keys.restrictedMode)) {
            logCall(caller, "update/" + Keys.restrictedMode, "attempt");
            final Object restrictedModeValue = values.get(Keys.restrictedMode);
            // Only an Integer passes; a Long such as 1L, or the String "1", is rejected even
            // though it looks numeric.
            if (!(restrictedModeValue instanceof Integer)) {
                throw new IllegalArgumentException(
                    Keys.restrictedMode + " value was invalid: " + restrictedModeValue);
            }

            // Any non-zero Integer, such as 2 or -1, counts as true; only 0 is false.
            setTosAccepted(((Integer) restrictedModeValue) != 0);
            updates++;
        }

        if(values.containsKey(Keys.deviceId)) {
            logCall(caller, "update/" + Keys.deviceId, "attempt");
            final Object deviceIdValue = values.get(Keys.deviceId);
            if (!(deviceIdValue instanceof String)) {
                throw new IllegalArgumentException(
                    Keys.deviceId + " value was invalid: " + deviceIdValue);
            }

            // Stores the string as the device id in fbnsConfig through reportAuditedCall.
            reportAuditedCall((String)deviceIdValue);
            updates++;
        }

        if(values.containsKey(Keys.familyDeviceId)) {
            logCall(caller, "update/" + Keys.familyDeviceId, "attempt");
            final Object familyDeviceIdValue = values.get(Keys.familyDeviceId);
            if (!(familyDeviceIdValue instanceof String)) {
                throw new IllegalArgumentException(
                    Keys.familyDeviceId
                        + " value was invalid: "
                        + familyDeviceIdValue);
            }

            // The family device id goes to FamilyDeviceIdHolder. Only this key also logs an
            // allowed entry after it is applied.
            setSecureAuthKey((String) familyDeviceIdValue);
            logCall(caller, "update/" + Keys.familyDeviceId, "allowed");
            updates++;
        }

        // Dogfooder settings are applied only on internal builds and are not added to the update
        // count, so a call that carries only them returns 0.
        if (BuildConstants.isInternalBuild()
            && values.containsKey(Keys.dogfooderAccessToken)) {
            applyServicesConfig(values);
        }

        // The remaining keys carry on the same running count in the helpers below.
        updates = applyUpdates(values, caller, updates);
        return updates;
    }

    /**
     * Passes the running count through the three helpers in order: identity kill switch, then
     * support stack rollout, then the fbns and priv api flags.
     */
    private int applyUpdates(ContentValues values, String caller, int updates2) {
        int updates = updates2;
        updates = applyBooleanUpdates(values, caller, updates);

        updates = applyPeriodicWorkUpdate(values, caller, updates);

        updates =
            applyFlagUpdates(values, caller, updates);
        return updates;
    }

    private int applyBooleanUpdates(ContentValues values, String caller, int updates) {

        if(values.containsKey(Keys.identityKillSwitch)) {
            logCall(caller,
                "update/" + Keys.identityKillSwitch, "attempt");
            final Object killSwitchValue = values.get(Keys.identityKillSwitch);
            if (!(killSwitchValue instanceof Integer)) {
                throw new IllegalArgumentException(
                    Keys.identityKillSwitch + " value was invalid " + killSwitchValue);
            }

            // Non-zero turns the identity master kill switch on, and 0 turns it off.
            setIdentityKillSwitch(((Integer) killSwitchValue) != 0);
            updates++;
        }

        return updates;
    }

    private int applyPeriodicWorkUpdate(ContentValues values, String caller, int updates) {
        if(values.containsKey(Keys.servicesSupportStackRollout)) {
            logCall(caller,
                "update/" + Keys.servicesSupportStackRollout, "attempt");
            final Object supportStackValue = values.get(Keys.servicesSupportStackRollout);
            if (!(supportStackValue instanceof Integer)) {
                throw new IllegalArgumentException(
                    Keys.servicesSupportStackRollout + " value was invalid " + supportStackValue);
            }

            setSupportStackRollout(((Integer) supportStackValue) != 0);
            updates++;
        }

        return updates;
    }

    /**
     * Four independent flag keys, each with the same type check, audit entry and
     * non-zero-means-true rule; one update may carry any subset of them.
     */
    private int applyFlagUpdates(ContentValues values, String caller, int updates) {
        if(values.containsKey(Keys.fbnsKillSwitch)) {
            logCall(caller,
                "update/" + Keys.fbnsKillSwitch, "attempt");
            final Object killswitchValue = values.get(Keys.fbnsKillSwitch);
            if (!(killswitchValue instanceof Integer)) {
                throw new IllegalArgumentException(
                    Keys.fbnsKillSwitch + " value was invalid: " + killswitchValue);
            }

            setFbnsKillSwitch(((Integer) killswitchValue) != 0);
            updates++;
        }

        // These two gatekeeper keys are plain string literals that match the column names query
        // uses.
        if(values.containsKey("fbns_secure_auth_gk")) {
            logCall(caller,
                "update/fbns_secure_auth_gk", "attempt");
            final Object authGkValue = values.get("fbns_secure_auth_gk");
            if (!(authGkValue instanceof Integer)) {
                throw new IllegalArgumentException(
                    "fbns_secure_auth_gk value was invalid " + authGkValue);
            }

            setFbnsSecureAuthGk(((Integer) authGkValue) != 0);
            updates++;
        }

        if(values.containsKey("fbns_secure_auth_key_rotation_gk")) {
            logCall(caller,
                "update/fbns_secure_auth_key_rotation_gk", "attempt");
            final Object authKeyRotationGkValue =
                values.get("fbns_secure_auth_key_rotation_gk");
            if (!(authKeyRotationGkValue instanceof Integer)) {
                throw new IllegalArgumentException(
                    "fbns_secure_auth_key_rotation_gk value was invalid " + authKeyRotationGkValue);
            }

            setFbnsSecureAuthKeyRotationGk(((Integer) authKeyRotationGkValue) != 0);
            updates++;
        }

        if(values.containsKey(Keys.privApiKillSwitch)) {
            logCall(caller,
                "update/" + Keys.privApiKillSwitch, "attempt");
            final Object killSwitchValue = values.get(Keys.privApiKillSwitch);
            if (!(killSwitchValue instanceof Integer)) {
                throw new IllegalArgumentException(
                    Keys.privApiKillSwitch + " value was invalid " + killSwitchValue);
            }

            setPrivApiKillSwitch(((Integer) killSwitchValue) != 0);
            updates++;
        }

        return updates;
    }

    @Override
    protected int deleteRecords(Uri uri, String selection, String[] selectionArgs) {
        // Rows are fixed: delete and insert always throw UnsupportedOperationException, so only
        // query and update read or change configuration.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Uri insertRecord(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    /**
     * The getters read the current value from the owning store on every call; this provider caches
     * nothing.
     */
    protected boolean isRestrictedMode() {
        return restrictedMode.isRestricted();
    }

    protected boolean isFbnsKillSwitchOn() {
        return FbnsKillSwitch.isKillSwitchActive(getContext());
    }

    protected String getFbnsConfigValue() {
        return fbnsConfig.getOrCreateDeviceId();
    }

    protected boolean isFbnsSecureAuthGk() {
        return FbnsSecureAuthGatekeeper.isSecureAuthEnabled(getContext());
    }

    protected boolean isFbnsSecureAuthKeyRotationGk() {
        return FbnsKeyRotationGatekeeper.isKeyRotationEnabled(getContext());
    }

    protected boolean isPrivApiKillSwitchOn() {
        return PrivApiKillSwitch.isActive(getContext());
    }

    private boolean isIdentityKillSwitchOn() {
        return identityKillSwitch.get().isMasterKillSwitchOn();
    }

    /**
     * Reports the oxygen_preloads_enable_periodicwork gatekeeper, the same one that
     * setSupportStackRollout overrides.
     */
    protected boolean isSupportStackRollout() {
        return gatekeepers.get().isEnabled("oxygen_preloads_enable_periodicwork");
    }

    /**
     * The parameter is true for any non-zero restricted mode update value.
     */
    protected void setTosAccepted(boolean killSwitchValue) {
        // Disable the TOS-accepted flag component and clear data, or re-enable it and accept the TOS.
        final ComponentName tosAccepted =
            new ComponentName(getContext(), FBServicesTosAcceptedFlag.class);

        // DONT_KILL_APP keeps the process alive through the component state change; in the true
        // branch, data clearing follows right after.
        if (killSwitchValue) {
            packageManager.get().setComponentEnabledSetting(
                tosAccepted,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
            clearAppData();
        } else {
            packageManager.get().setComponentEnabledSetting(
                tosAccepted,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

            // Records acceptance for the SERVICES_SYNC subsystem, with config-provider as the
            // source.
            tosFlagStore.get().acceptTos(
                TosSubsystem.SERVICES_SYNC,
                "config-provider",
                TosTypes.metaTos);
        }
    }

    protected void setFbnsKillSwitch(boolean killSwitchValue) {
        FbnsKillSwitch.setKillSwitch(getContext(), killSwitchValue, true);
    }

    protected void reportAuditedCall(String familyDeviceIdValue) {
        fbnsConfig.saveDeviceId(familyDeviceIdValue);
    }

    /**
     * Kept in FamilyDeviceIdHolder; this value is not one of the query columns.
     */
    protected void setSecureAuthKey(String familyDeviceIdValue) {
        FamilyDeviceIdHolder.set(familyDeviceIdValue);
    }

    /**
     * Called only when the access token key is present. If that key holds null, the token,
     * override uid, package name and uid are all cleared with commit(), a synchronous write.
     * Otherwise all three values must be Strings, and they are stored with apply(), which writes
     * to disk asynchronously.
     */
    private void applyServicesConfig(ContentValues values) {
        final Object accessToken = values.get(Keys.dogfooderAccessToken);
        final Object overrideUid = values.get(Keys.dogfooderOverrideUid);
        final Object originalPackage = values.get(Keys.dogfooderOriginalPackage);

        if (accessToken == null) {
            eventBuilder.get().edit()
                .clearAccessToken().clearOverrideUid().clearPackageName()
                .clearUid()
                .commit();
        } else {
            // Override uid and original package are required along with a token; a missing one
            // reads as null and fails this check.
            if (!(accessToken instanceof String)
                || !(overrideUid instanceof String)
                || !(originalPackage instanceof String)) {
                throw new IllegalArgumentException(
                    Keys.dogfooderAccessToken
                        + " value was invalid: "
                        + accessToken
                        + " "
                        + overrideUid
                        + " "
                        + originalPackage);
            }

            eventBuilder.get().edit()
                .putAccessToken(Secret.exposed((String) accessToken))
                .putUid((String) overrideUid)
                .putPackageName((String) originalPackage)
                .apply();
        }
    }

    protected void setFbnsSecureAuthGk(boolean authGkValue) {
        FbnsSecureAuthGatekeeper.setSecureAuthEnabled(getContext(), authGkValue);
    }

    protected void setFbnsSecureAuthKeyRotationGk(
        boolean authKeyRotationGkValue) {
        FbnsKeyRotationGatekeeper.setKeyRotationEnabled(getContext(), authKeyRotationGkValue);
    }

    protected void setPrivApiKillSwitch(boolean privApiKillSwitchValue) {
        PrivApiKillSwitch.set(getContext(), privApiKillSwitchValue);
    }

    private void setIdentityKillSwitch(boolean identityKillSwitchValue) {
        identityKillSwitch.get().setMasterKillSwitch(identityKillSwitchValue);
    }

    @SuppressLint("CatchGeneralException")
    protected void setSupportStackRollout(boolean supportStackValue) {
        // A failure while setting the override is soft-reported and swallowed, so the update still
        // succeeds and this key is still counted.
        try {
            gatekeepers.get().setOverride(
                "oxygen_preloads_enable_periodicwork",
                supportStackValue
                    ? TriState.YES
                    : TriState.NO);
        } catch (final Exception e) {
            errorReporter.get().softReport(
                "ServicesConfigProvider",
                "Exception setting support stack(PeriodicWork) rollout GK",
                e);
        }
    }


    @Override
    protected void dumpImpl(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Every flag is read live and printed one per line; the device id is left out of the dump.
        writer.append("restricted mode: " + isRestrictedMode() + "\n");
        writer.append("fbns kill switch: " + isFbnsKillSwitchOn() + "\n");
        writer.append("fbns secure auth gk: " + isFbnsSecureAuthGk() + "\n");
        writer.append("fbns secure auth key rotation gk: " + isFbnsSecureAuthKeyRotationGk() + "\n");
        writer.append("priv api kill switch: " + isPrivApiKillSwitchOn() + "\n");
        writer.append("identity kill switch: " + isIdentityKillSwitchOn() + "\n");
        writer.append("support stack rollout: " + isSupportStackRollout() + "\n");
    }

    /**
     * Writes one audit entry with the caller, the current signature state, the operation and the
     * decision. Failures while logging, and even while reporting that failure, are swallowed, so
     * auditing never aborts a query or update.
     */
    @SuppressLint("CatchGeneralException")
    private void logCall(String caller, String operation, String decision) {
        try {
            eventLogger.get().log(
                caller,
                String.valueOf(configStore.get().getSignatureState()),
                operation,
                decision);
        } catch (final Exception e) {
            try {
                errorReporter.get().softReport(
                    "ServicesConfigProvider",
                    "Exception when getting caller info",
                    e);
            } catch (final Exception ignored) {}
        }
    }

    @SuppressLint("CatchGeneralException")
    private void clearAppData() {
        try {
            // A false return is reported and the process falls back to restricted mode; a thrown
            // error is only reported and does not enter restricted mode.
            if (!activityManager.get().clearApplicationUserData()) {
                errorReporter.get().softReport(
                    "ServicesConfigProvider",
                    "Failed to clear data through ActivityManager.");

                restrictedMode.enterRestrictedMode();
            }
        } catch (final Throwable t) {
            errorReporter.get().softReport(
                "ServicesConfigProvider",
                "Exception when clearing data",
                t);
        }
    }
}
