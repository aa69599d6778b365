/*
 * Implements the process-exit-reason step builder with eleven ordered steps. One object implements
 * the top interface and every step interface, and each setter returns this typed as the next step.
 * The compiler therefore forces am_vc, am_vn, in_vc, in_vn, sv_vc, sv_vn, deviceid, package_name,
 * exit_reason, exit_status and exit_time in exactly that order. The last step, FinalStep, accepts
 * extras and page_size freely and exposes the LogEventBuilder methods. All setters delegate to
 * with* methods that call the inherited put under fixed keys.
 */
package com.facebook.analytics.structuredlogger.events;

import java.util.Map;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

final class OxygenProcessExitReasonLogImpl<T>
    extends BaseEvent
    implements OxygenProcessExitReasonLog,
    OxygenProcessExitReasonLog.AppManagerVersionNameStep,
    OxygenProcessExitReasonLog.DeviceIdStep,
    OxygenProcessExitReasonLog.ExitReasonStep,
    OxygenProcessExitReasonLog.ExitStatusStep,
    OxygenProcessExitReasonLog.ExitTimeStep,
    OxygenProcessExitReasonLog.FinalStep,
    OxygenProcessExitReasonLog.InstallVersionCodeStep,
    OxygenProcessExitReasonLog.InstallVersionNameStep,
    OxygenProcessExitReasonLog.PackageNameStep,
    OxygenProcessExitReasonLog.ServiceVersionCodeStep,
    OxygenProcessExitReasonLog.ServiceVersionNameStep {
  /**
   * Log an event of type 'oxygen_process_exit_reason'.
   */
  static OxygenProcessExitReasonLogImpl create(LoggerFactory loggerFactory) {
    // The factory call takes only the event name here, so no sampling config is involved for this
    // event.
    EventLogger logger = loggerFactory.createLogger("oxygen_process_exit_reason");
    return new OxygenProcessExitReasonLogImpl(logger);
  }

  private OxygenProcessExitReasonLogImpl(EventLogger logger) {
    super(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  @Override
  public AppManagerVersionNameStep setAmVc(Long param) {
    // The chain begins here. Each override's declared return type is the next step interface, so
    // the implementation order below must match the interface's step order or the code will not
    // compile.
    return withAmVc(param);
  }

  @Override
  public InstallVersionCodeStep setAmVn(String param) {
    return withAmVn(param);
  }

  @Override
  public InstallVersionNameStep setInVc(Long param) {
    return withInVc(param);
  }

  @Override
  public ServiceVersionCodeStep setInVn(String param) {
    return withInVn(param);
  }

  @Override
  public ServiceVersionNameStep setSvVc(Long param) {
    return withSvVc(param);
  }

  @Override
  public DeviceIdStep setSvVn(String param) {
    return withSvVn(param);
  }

  @Override
  public PackageNameStep setDeviceId(String param) {
    // The override is named setDeviceId, but the value is stored under the key 'deviceid'.
    return withDeviceId(param);
  }

  @Override
  public ExitReasonStep setPackageName(String param) {
    return withPackageName(param);
  }

  @Override
  public ExitStatusStep setExitReason(Long param) {
    return withExitReason(param);
  }

  @Override
  public ExitTimeStep setExitStatus(Long param) {
    return withExitStatus(param);
  }

  @Override
  public FinalStep setExitTime(Long param) {
    // exit_time is the last mandatory field. The returned FinalStep is the first type in the chain
    // that extends LogEventBuilder.
    return withExitTime(param);
  }

  @Override
  public FinalStep setExtras(Map<String, String> param) {
    // FinalStep setters return the same step, so extras and page_size are optional and may be
    // called in either order.
    return withExtras(param);
  }

  @Override
  public FinalStep setPageSize(Long param) {
    return withPageSize(param);
  }

  public OxygenProcessExitReasonLogImpl withAmVc(Long param) {
    put("am_vc", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withAmVn(String param) {
    put("am_vn", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withInVc(Long param) {
    put("in_vc", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withInVn(String param) {
    put("in_vn", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withSvVc(Long param) {
    put("sv_vc", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withSvVn(String param) {
    put("sv_vn", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withDeviceId(String param) {
    // The key has no underscore, unlike device_id in other events here. Changing it changes the
    // logged field name.
    put("deviceid", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withPackageName(String param) {
    put("package_name", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withExitReason(Long param) {
    put("exit_reason", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withExitStatus(Long param) {
    put("exit_status", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withExitTime(Long param) {
    put("exit_time", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withExtras(Map<String, String> param) {
    // The map reference is passed to put unchanged. No copy is made in this method, so a caller
    // that mutates the map afterwards still holds the same object.
    put("extras", param);
    return this;
  }

  public OxygenProcessExitReasonLogImpl withPageSize(Long param) {
    put("page_size", param);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
