/*
 * Holds the integer status codes of the rolling barrel, system alerter and task runner, together
 * with the rolling barrel statistics and heartbeat time, and turns them into display text.
 * getStatusString maps every code to "unknown", "OK" or "failed". The statistics can override the
 * rolling barrel code to failed, and the age and heartbeat helpers build text from the statistics
 * and the current clock.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import nl.ixvodex.fews.common.rollingbarrel.RollingBarrelStatistics;
import nl.ixvodex.util.DateUtils;

public final class MCComponentsStatus {
    private final int rollingBarrelStatus;
    private final int systemAlerterStatus;
    private final int taskRunnerStatus;
    private final RollingBarrelStatistics rollingBarrelStatistics;
    private final long rollingBarrelHeartbeatTime;

    public MCComponentsStatus(int rollingBarrelStatus, int systemAlerterStatus, int taskRunnerStatus,
                              RollingBarrelStatistics rollingBarrelStatistics, long rollingBarrelHeartbeatTime) {
        this.rollingBarrelStatus = rollingBarrelStatus;
        this.systemAlerterStatus = systemAlerterStatus;
        this.taskRunnerStatus = taskRunnerStatus;
        this.rollingBarrelStatistics = rollingBarrelStatistics;
        this.rollingBarrelHeartbeatTime = rollingBarrelHeartbeatTime;
    }

    public int getRollingBarrelStatusCode() {
        return rollingBarrelStatus;
    }

    /**
     * Reports failed whenever a run is recorded, meaning the start time is not DateUtils.YEAR2000,
     * and its failed time equals its start time, regardless of the stored code.
     */
    public String getRollingBarrelStatus() {
        if (rollingBarrelStatistics != null &&
            rollingBarrelStatistics.getLastStartTime() != DateUtils.YEAR2000 &&
            rollingBarrelStatistics.getLastFailedTime() == rollingBarrelStatistics.getLastStartTime()) {
            return getStatusString(1);
        }
        return getStatusString(rollingBarrelStatus);
    }

    public int getSystemAlerterStatusCode() {
        return systemAlerterStatus;
    }

    public String getSystemAlerterStatus() {
        return getStatusString(systemAlerterStatus);
    }

    public int getTaskRunnerStatusCode() {
        return taskRunnerStatus;
    }

    public String getTaskRunnerStatus() {
        return getStatusString(taskRunnerStatus);
    }

    /**
     * Returns empty text when there are no statistics or the start time equals DateUtils.YEAR2000,
     * so no age is shown.
     */
    public String getRollingBarrelLastRunAge() {
        if (rollingBarrelStatistics == null) {
            return "";
        }
        if (rollingBarrelStatistics.getLastStartTime() == DateUtils.YEAR2000) {
            return "";
        }
        // Multiplying elapsed milliseconds by 1,000,000 gives nanoseconds: a start 90,000 ms ago
        // passes 90,000,000,000. The leading ", " lets callers append the result directly to other
        // text.
        return ", " + DateUtils.formatTimeSpanNanos((System.currentTimeMillis()-rollingBarrelStatistics.getLastStartTime())*1000000);
    }

    public RollingBarrelStatistics getRollingBarrelStatistics() {
        return rollingBarrelStatistics;
    }

    public long getRollingBarrelHeartbeatTime() {
        return rollingBarrelHeartbeatTime;
    }

    /**
     * Returns empty text when the statistics are null, even if a heartbeat time was given.
     */
    public String getRollingBarrelHeartBeatAge() {
        if (rollingBarrelStatistics == null) {
            return "";
        }
        // The heartbeat time is formatted as a repeat interval, not as a date, using the same
        // millisecond-to-nanosecond conversion.
        String frequency = DateUtils.formatTimeSpanNanos(rollingBarrelHeartbeatTime * 1000000);
        return String.format("Rolling Barrel is run every %s\n%s", frequency, rollingBarrelStatistics.getSummary());
    }

    /**
     * -1 and 0 are exact matches and every code from 1 upward is failed; any other negative code,
     * such as -5, falls through to unknown.
     */
    private static String getStatusString(int statusCode) {
        if (statusCode == -1) {
            return "unknown";
        } else if (statusCode == 0) {
            return "OK";
        } else if (statusCode >= 1) {
            return "failed";
        }
        return "unknown";
    }
}
