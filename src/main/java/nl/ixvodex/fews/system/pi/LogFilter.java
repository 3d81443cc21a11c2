/*
 * Holds optional criteria for selecting log messages: an event code, a start and end time, and a
 * level. Each criterion is null when unset. The level is stored as an enum but read and written as
 * a String. toString lists only the criteria that are set.
 */
package nl.ixvodex.fews.system.pi;

import java.util.Date;

public class LogFilter {
    
    public enum LogLevel {FATAL, ERROR, WARN, INFO, DEBUG}

    private String eventCode;
    private Date startTime;
    private Date endTime;
    private LogLevel level;

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }
    
    public String getEventCode() {
        return eventCode;
    }
    
    public Date getStartTime() {
        return startTime;
    }
    
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    
    public Date getEndTime() {
        return endTime;
    }
    
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    
    public String getLevel() {
        return level==null?null:level.toString();
    }

    /**
     * Null clears the level. Otherwise LogLevel.valueOf is case-sensitive and throws
     * IllegalArgumentException for anything but the exact names FATAL to DEBUG, so "warn" fails.
     */
    public void setLevel(String level) {
        if (level==null) {
            this.level = null;
        } else {
            this.level = LogLevel.valueOf(level);
        }
    }

    /**
     * Each set field is prefixed with ";", so the result begins with ";" whenever any field is set
     * and is empty when none is. With only the level WARN set, the result is ";level=WARN". Dates
     * are appended through Date.toString.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (eventCode != null) {
            stringBuilder.append(";eventCode=");
            stringBuilder.append(eventCode);
        }
        if (startTime != null) {
            stringBuilder.append(";startTime=");
            stringBuilder.append(startTime);
        }
        if (endTime != null) {
            stringBuilder.append(";endTime=");
            stringBuilder.append(endTime);
        }
        if (level != null) {
            stringBuilder.append(";level=");
            stringBuilder.append(level);
        }
        return stringBuilder.toString();
    }

}
