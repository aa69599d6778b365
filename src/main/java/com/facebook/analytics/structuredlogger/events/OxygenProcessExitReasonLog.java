package com.facebook.analytics.structuredlogger.events;

import java.util.Map;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.base.LogEvent;
import com.facebook.analytics.structuredlogger.base.LogEventBuilder;

/**
 * Logger for the 'oxygen_process_exit_reason' event.
 */
public interface OxygenProcessExitReasonLog extends LogEvent {
  /**
   * Set am_vc.  This is the first step in a progressive builder.
   */
  AppManagerVersionNameStep setAmVc(Long amVc);

  /**
   * First step in a progressive, step-builder pattern. This step sets
   * am_vn.
   */
  public interface AppManagerVersionNameStep {
    /**
     * Set am_vn.
     */
    InstallVersionCodeStep setAmVn(String amVn);
  }

  /**
   * Second step in a progressive, step-builder pattern. This step sets
   * in_vc.
   */
  public interface InstallVersionCodeStep {
    /**
     * Set in_vc.
     */
    InstallVersionNameStep setInVc(Long inVc);
  }

  /**
   * Third step in a progressive, step-builder pattern. This step sets
   * in_vn.
   */
  public interface InstallVersionNameStep {
    /**
     * Set in_vn.
     */
    ServiceVersionCodeStep setInVn(String inVn);
  }

  /**
   * Fourth step in a progressive, step-builder pattern. This step sets
   * sv_vc.
   */
  public interface ServiceVersionCodeStep {
    /**
     * Set sv_vc.
     */
    ServiceVersionNameStep setSvVc(Long svVc);
  }

  /**
   * Fifth step in a progressive, step-builder pattern. This step sets
   * sv_vn.
   */
  public interface ServiceVersionNameStep {
    /**
     * Set sv_vn.
     */
    DeviceIdStep setSvVn(String svVn);
  }

  /**
   * Sixth step in a progressive, step-builder pattern. This step sets
   * deviceid.
   */
  public interface DeviceIdStep {
    /**
     * Set deviceid.
     */
    PackageNameStep setDeviceId(String deviceId);
  }

  /**
   * Seventh step in a progressive, step-builder pattern. This step sets
   * package_name.
   */
  public interface PackageNameStep {
    /**
     * Set package_name.
     */
    ExitReasonStep setPackageName(String packageName);
  }

  /**
   * Eighth step in a progressive, step-builder pattern. This step sets
   * exit_reason.
   */
  public interface ExitReasonStep {
    /**
     * Set exit_reason.
     */
    ExitStatusStep setExitReason(Long exitReason);
  }

  /**
   * Ninth step in a progressive, step-builder pattern. This step sets
   * exit_status.
   */
  public interface ExitStatusStep {
    /**
     * Set exit_status.
     */
    ExitTimeStep setExitStatus(Long exitStatus);
  }

  /**
   * Tenth step in a progressive, step-builder pattern. This step sets
   * exit_time.
   */
  public interface ExitTimeStep {
    /**
     * Set exit_time.
     */
    FinalStep setExitTime(Long exitTime);
  }

  /**
   * Eleventh step in a progressive, step-builder pattern. This step sets
   * extras and page_size.
   */
  public interface FinalStep
      extends LogEventBuilder<OxygenProcessExitReasonLog> {
    /**
     * Set extras.
     */
    FinalStep setExtras(Map<String, String> extras);

    /**
     * Set page_size.
     */
    FinalStep setPageSize(Long pageSize);

  }

  /**
   * Eleven fields are required, in this order: am_vc, am_vn, in_vc, in_vn, sv_vc, sv_vn, deviceid,
   * package_name, exit_reason, exit_status, exit_time. Each setter returns the type of the next
   * step, so none can be skipped through this interface.
   */
  public static class Factory {
    public static OxygenProcessExitReasonLog create(LoggerFactory loggerFactory) {
      // Only FinalStep extends LogEventBuilder, so building is reachable after all eleven required
      // fields. extras and page_size there are optional and can be set in any order.
      return OxygenProcessExitReasonLogImpl.create(loggerFactory);
    }
  }
}
