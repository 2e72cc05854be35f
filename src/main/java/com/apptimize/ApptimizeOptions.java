/*
 * Plain mutable settings passed to Apptimize.setup. Unset object values stay null, and developer
 * mode stays enabled unless setDeveloperModeDisabled(true) is called.
 */
package com.apptimize;

public class ApptimizeOptions {
    /**
     * A boxed Long, so "not set" (null) differs from a timeout of zero.
     */
    private Long updateMetaDataTimeout;
    private String deviceName;
    private boolean developerModeDisabled;
    private String dashboardUrl;

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public void setUpdateMetaDataTimeout(Long timeout) {
        updateMetaDataTimeout = timeout;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public boolean isDeveloperModeDisabled() {
        return developerModeDisabled;
    }

    public void setDeveloperModeDisabled(boolean disabled) {
        developerModeDisabled = disabled;
    }

    public String getDashboardUrl() {
        return dashboardUrl;
    }

    public void setDashboardUrl(String url) {
        dashboardUrl = url;
    }

    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }
}
