/*
 * Holds one threshold crossing: the task run, module instance, threshold, parameter and location
 * it belongs to, the crossing time and value, and the threshold type with its crossing direction.
 * Public constructors fill in the current time or a location name of "unknown" and funnel into a
 * private constructor that checks required ids and rounds times to whole seconds. The type and
 * direction are either passed as enums or decoded from an integer code, first against fixed
 * negative codes and then against ids in a ThresholdGroups configuration, failing with
 * OldThresholdEventException when nothing matches. Equality and hashCode rest only on fields fixed
 * at construction, while display state such as acknowledgement, tool tip, issued flag, entry id
 * and export time can change afterwards.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.Date;

import nl.ixvodex.fews.system.data.config.region.ForecastAvailableThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.MaxThreshold;
import nl.ixvodex.fews.system.data.config.region.RateThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Defines a threshold event. A threshold event is fired if a threshold is
 * crossed during computation runs of a TaskRun instance.
 */
public final class ThresholdEvent {
    public static final Clasz<ThresholdEvent> clasz = Clasz.get(ThresholdEvent.class);

    /**
     * Integer codes for each threshold type and crossing direction; the two converter methods near
     * the end of the class translate between these codes and the enums. Max and forecast-available
     * thresholds have one code each and always decode as an up crossing.
     */
    public static final int PROPERTY_INTEGER_LEVEL_THRESHOLD_UP_CROSSING = -10001;
    public static final int PROPERTY_INTEGER_LEVEL_THRESHOLD_DOWN_CROSSING = -10002;
    public static final int PROPERTY_INTEGER_RATE_THRESHOLD_UP_CROSSING = -10003;
    public static final int PROPERTY_INTEGER_RATE_THRESHOLD_DOWN_CROSSING = -10004;
    public static final int PROPERTY_INTEGER_MAX_THRESHOLD_CROSSING = -10005;
    public static final int PROPERTY_INTEGER_FORECAST_AVAILABLE_THRESHOLD_CROSSING = -10006;

    public enum ThresholdCrossingDirection { UP_CROSSING, DOWN_CROSSING }
    /**
     * Every type has its own fixed code, but only level and rate thresholds carry both directions
     * in those codes.
     */
    public enum ThresholdType { LEVEL_THRESHOLD, RATE_THRESHOLD, MAX_THRESHOLD, FORECAST_AVAILABLE_THRESHOLD }
        
    /**
     * Marker for an unset task run time zero; when passed in it is stored unchanged instead of
     * rounded, so getTaskRunTimeZero returns exactly Long.MIN_VALUE for it.
     */
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;

    private final String taskRunId;
    /**
     * May be null; the constructor rejects only the literal text "none".
     */
    private final String moduleInstanceId;
    private final String thresholdValueSetId;
    private final String parameterId;
    private final String locationId;
    /**
     * Not final: set by setLocationName, or "unknown" from constructors that take no name. It
     * takes no part in equals or hashCode, so changing it keeps the cached hash valid.
     */
    private String locationName;
    private final String thresholdId;

    /**
     * Both stay null until a constructor path sets them, either from the enums directly or by
     * decoding an integer code; hashCode, equals and the converter rely on them being set
     * afterwards.
     */
    private ThresholdType thresholdType = null;
    private ThresholdCrossingDirection thresholdCrossingDirection = null;
    /**
     * Optional, like unitsFromTimeSpan below; both may be null and are still compared in equals.
     */
    private final String rateOfChange;
    private final String unitsFromTimeSpan;

    private final TimeSeriesType timeSeriesType;
    /**
     * Rounded to whole seconds unless it is TIME_UNDEFINED.
     */
    private final long taskRunTimeZero;

    // data fields
    private final long eventTime;
    /**
     * Unlike eventTime and taskRunTimeZero this is not rounded: it is the raw millisecond value
     * given or read from System.currentTimeMillis().
     */
    private final long creationTime;
    private final float eventValue;

    /**
     * May be null; toString shows a null value as "none".
     */
    private final String eventActionId;
    /**
     * Changed by issue(boolean) and excluded from equals, so flipping it keeps the event equal and
     * its hash unchanged.
     */
    private boolean issued;

    // set by the threshold events display: the tool tip of the event's threshold value, and who acknowledged the event when
    private String toolTip = null;
    /**
     * A non-null value is what makes isAcknowledged true.
     */
    private String acknowledgedBy = null;
    /**
     * Long.MIN_VALUE while not acknowledged; unacknowledge restores it.
     */
    private long acknowledgedTime = Long.MIN_VALUE;

    // set by ThresholdEventsTable from the event's row: its entry id (the row's key with the task run id) and when
    // the threshold export last exported it
    private int eventEntryId = -1;
    /**
     * Like the -1 of eventEntryId, Long.MIN_VALUE marks the export time as not yet set; neither
     * value takes part in equals.
     */
    private long exportTime = Long.MIN_VALUE;
    
    // internal cache for hash code
    private int cachedHashCode = 0;

    /**
     * constructor; adds current time as creationTime
     */
    public ThresholdEvent(String taskRunId, String moduleInstanceId, String thresholdValueSetId, String parameterId, String locationId, String locationName,
            String thresholdId, String rateOfChange, String unitsFormTimeSpan, int thresholdIntId, TimeSeriesType timeSeriesType, long eventTime,
            long taskRunTimeZero, float eventValue, String eventActionId, boolean issued, ThresholdGroups thresholdGroups) throws OldThresholdEventException
    {
        // Goes through the private integer-code constructor, so the type and direction come from
        // thresholdIntId and thresholdGroups, and an unmatched code throws
        // OldThresholdEventException.
        this(taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, locationName, thresholdId, rateOfChange, unitsFormTimeSpan,
                thresholdIntId, timeSeriesType, eventTime, taskRunTimeZero, System.currentTimeMillis(), eventValue, eventActionId, issued, thresholdGroups);
    }

    /**
     * Stores all plain fields first and decodes the code afterwards; the order matters because the
     * decoder's failure message calls toString, which reads thresholdValueSetId, thresholdId,
     * eventTime and eventActionId.
     */
    private ThresholdEvent(String taskRunId, String moduleInstanceId, String thresholdValueSetId, String parameterId, String locationId, String locationName,
            String thresholdId, String rateOfChange, String unitsFormTimeSpan, int thresholdIntId, TimeSeriesType timeSeriesType, long eventTime,
            long taskRunTimeZero, long creationTime, float eventValue, String eventActionId, boolean issued, ThresholdGroups thresholdGroups)
        throws OldThresholdEventException
    {
        this(taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, locationName, thresholdId, rateOfChange, unitsFormTimeSpan,
                timeSeriesType, eventTime, taskRunTimeZero, creationTime, eventValue, eventActionId, issued);
        this.initThresholdTypeAndCrossingDirectionUsingIntId(thresholdIntId, thresholdId, thresholdGroups);
    }

    /**
     * Shared base of every public path: checks required values and stores fields, but leaves
     * thresholdType and thresholdCrossingDirection null for the calling constructor to set.
     */
    private ThresholdEvent(String taskRunId, String moduleInstanceId, String thresholdValueSetId, String parameterId, String locationId, String locationName,
            String thresholdId, String rateOfChange, String unitsFormTimeSpan, TimeSeriesType timeSeriesType, long eventTime, long taskRunTimeZero,
            long creationTime, float eventValue, String eventActionId, boolean issued)
    {
        if (taskRunId == null) throw new IllegalArgumentException("taskRunId");
        // rateOfChange, unitsFormTimeSpan and eventActionId are not checked here and may be null.
        if (moduleInstanceId != null && moduleInstanceId.equals("none")) throw new IllegalArgumentException("moduleInstanceId.equals(\"none\")");
        if (thresholdValueSetId == null) throw new IllegalArgumentException("'thresholdValueSetId");
        if (parameterId == null) throw new IllegalArgumentException("parameterId");
        if (locationId == null) throw new IllegalArgumentException("locationId");
        if (thresholdId == null) throw new IllegalArgumentException("thresholdId");
        if (timeSeriesType == null) throw new IllegalArgumentException("timeSeriesType");
        // Must be non-null here; constructors that take no name pass "unknown" instead.
        if (locationName == null) throw new IllegalArgumentException("locationName");
        
        this.taskRunId = taskRunId;
        this.moduleInstanceId = moduleInstanceId;
        this.thresholdValueSetId = thresholdValueSetId;
        this.parameterId = parameterId;
        this.locationId = locationId;
        this.thresholdId = thresholdId;
        this.rateOfChange = rateOfChange;
        this.unitsFromTimeSpan = unitsFormTimeSpan;
        this.timeSeriesType = timeSeriesType;
        // Equals compares these rounded values, so two inputs that round to the same second, such
        // as 1000100 and 1000300 ms, give equal time zeros.
        if (taskRunTimeZero != TIME_UNDEFINED) this.taskRunTimeZero = DateUtils.roundTimeToWholeSeconds(taskRunTimeZero);
        else this.taskRunTimeZero = taskRunTimeZero;
        // Left unrounded, so equals tells apart two otherwise identical events created in
        // different milliseconds.
        this.creationTime = creationTime;
        this.eventTime = DateUtils.roundTimeToWholeSeconds(eventTime);
        this.eventValue = eventValue;
        this.eventActionId = eventActionId;
        this.issued = issued;
        this.locationName = locationName;
    }
    
    public ThresholdEvent(String taskRunId, String moduleInstanceId, String thresholdValueSetId, String parameterId, String locationId, String thresholdId,
            String rateOfChange, String unitsFormTimeSpan, int thresholdIntId, TimeSeriesType timeSeriesType, long eventTime, float eventValue, String eventActionId, boolean issued, ThresholdGroups thresholdGroups) throws OldThresholdEventException {
        // Makes two separate System.currentTimeMillis() calls, one used as task run time zero
        // (then rounded) and one as creation time, so the two values can differ slightly; the
        // location name becomes "unknown" through the next constructor called.
        this(taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitsFormTimeSpan, thresholdIntId,
                timeSeriesType, eventTime, System.currentTimeMillis(), System.currentTimeMillis(), eventValue, eventActionId, issued, thresholdGroups);
    }
    
    
    public ThresholdEvent(String taskRunId, String moduleInstanceId, String thresholdValueSetId, String parameterId, String locationId, String thresholdId,
            String rateOfChange, String unitsFormTimeSpan, int thresholdIntId, TimeSeriesType timeSeriesType, long eventTime, long taskRunTimeZero,
            float eventValue, String eventActionId, boolean issued, ThresholdGroups thresholdGroups) throws OldThresholdEventException
    {
        // The location name becomes "unknown" and the creation time is the current time.
        this(taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitsFormTimeSpan, thresholdIntId,
                timeSeriesType, eventTime, taskRunTimeZero, System.currentTimeMillis(), eventValue, eventActionId, issued, thresholdGroups);
    }

    public ThresholdEvent(String taskRunId, String moduleInstanceId, String thresholdValueSetId, String parameterId, String locationId, String thresholdId,
            String rateOfChange, String unitsFormTimeSpan, ThresholdType thresholdType, ThresholdCrossingDirection thresholdCrossingDirection,
            TimeSeriesType timeSeriesType, long eventTime, long taskRunTimeZero, float eventValue, String eventActionId, boolean issued)
    {
        // Enum path: no ThresholdGroups lookup takes place and no OldThresholdEventException can
        // be thrown.
        this(taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, thresholdId, rateOfChange, unitsFormTimeSpan, thresholdType, thresholdCrossingDirection, timeSeriesType, eventTime,
                taskRunTimeZero, System.currentTimeMillis(), eventValue, eventActionId, issued);
    }

    public ThresholdEvent(String taskRunId, String moduleInstanceId, String thresholdValueSetId, String parameterId, String locationId, String thresholdId,
            String rateOfChange, String unitsFormTimeSpan, int thresholdIntId, TimeSeriesType timeSeriesType, long eventTime, long taskRunTimeZero,
            long creationTime, float eventValue, String eventActionId, boolean issued, ThresholdGroups thresholdGroups)
        throws OldThresholdEventException
    {
        this(taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, "unknown", thresholdId, rateOfChange, unitsFormTimeSpan,
                thresholdIntId, timeSeriesType, eventTime, taskRunTimeZero, creationTime, eventValue, eventActionId, issued, thresholdGroups);
    }
    
    public ThresholdEvent(String taskRunId, String moduleInstanceId, String thresholdValueSetId, String parameterId, String locationId, String thresholdId,
            String rateOfChange, String unitsFormTimeSpan, ThresholdType thresholdType, ThresholdCrossingDirection thresholdCrossingDirection,
            TimeSeriesType timeSeriesType, long eventTime, long taskRunTimeZero, long creationTime, float eventValue, String eventActionId, boolean issued)
    {
        this(taskRunId, moduleInstanceId, thresholdValueSetId, parameterId, locationId, "unknown", thresholdId, rateOfChange, unitsFormTimeSpan,
                timeSeriesType, eventTime, taskRunTimeZero, creationTime, eventValue, eventActionId, issued);

        // The enums are checked only after the base constructor has stored everything else,
        // because Java requires the this(...) call to come first.
        if (thresholdType == null) throw new IllegalArgumentException("thresholdType is null.");
        if (thresholdCrossingDirection == null) throw new IllegalArgumentException("thresholdCrossingDirection is null.");
        
        this.thresholdType = thresholdType;
        this.thresholdCrossingDirection = thresholdCrossingDirection;
    }
        
    public String getTaskRunId() {
        return taskRunId;
    }

    public String getParameterId() {
        return parameterId;
    }

    public String getLocationId() {
        return locationId;
    }
    
    public String getLocationName() {
        return this.locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public boolean isAcknowledged() {
        // Acknowledgement is keyed on acknowledgedBy alone: acknowledge(null, t) records the time
        // but leaves the event unacknowledged, so a later acknowledge call passes the guard.
        return acknowledgedBy != null;
    }

    public void acknowledge(String acknowledgedBy, long acknowledgedTime) {
        // Guarded by isAcknowledged(), so a second acknowledgement reaches
        // ExceptionUtils.illegalStateWhen with a true condition; unacknowledge clears the guard
        // first.
        ExceptionUtils.illegalStateWhen(isAcknowledged(), "Event already acknowledged");
        this.acknowledgedBy = acknowledgedBy;
        this.acknowledgedTime = acknowledgedTime;
    }

    public void unacknowledge() {
        this.acknowledgedBy = null;
        // Returns both acknowledgement fields to their initial values.
        this.acknowledgedTime = Long.MIN_VALUE;
    }

    public String getAcknowledgedBy() {
        return acknowledgedBy;
    }

    public long getAcknowledgedTime() {
        return acknowledgedTime;
    }

    public int getEventEntryId() {
        return eventEntryId;
    }

    public void setEventEntryId(int eventEntryId) {
        this.eventEntryId = eventEntryId;
    }

    public long getExportTime() {
        return exportTime;
    }

    public void setExportTime(long exportTime) {
        this.exportTime = exportTime;
    }

    public String getThresholdId() {
        return thresholdId;
    }
    
    public ThresholdType getThresholdType() {
        return thresholdType;
    }
    
    public ThresholdCrossingDirection getThresholdCrossingDirection() {
        return thresholdCrossingDirection;
    }
        
    public int getThresholdTypeAndCrossingDirectionInteger() {
        // Encodes the enums back to one of the six fixed negative codes, never to a configured up
        // or down id. Example: a configured level upIntId such as 7 decodes to LEVEL_THRESHOLD
        // with UP_CROSSING, and this method then returns -10001, not 7.
        return ThresholdEvent.convertThresholdTypeAndCrossingDirectionToPropertyInteger(thresholdType, thresholdCrossingDirection);
    }
    
    public String getThresholdTypeAndCrossingDirectionText() {
        // Goes through the integer code, so a max threshold reports "Max" whatever direction it
        // stores.
        switch (ThresholdEvent.convertThresholdTypeAndCrossingDirectionToPropertyInteger(thresholdType, thresholdCrossingDirection)) {
            case ThresholdEvent.PROPERTY_INTEGER_LEVEL_THRESHOLD_UP_CROSSING:
                return "Level Up";
            case ThresholdEvent.PROPERTY_INTEGER_LEVEL_THRESHOLD_DOWN_CROSSING:
                return "Level Down";
            case ThresholdEvent.PROPERTY_INTEGER_RATE_THRESHOLD_UP_CROSSING:
                return "Rate Up";
            case ThresholdEvent.PROPERTY_INTEGER_RATE_THRESHOLD_DOWN_CROSSING:
                return "Rate Down";
            case ThresholdEvent.PROPERTY_INTEGER_MAX_THRESHOLD_CROSSING:
                return "Max";
            case ThresholdEvent.PROPERTY_INTEGER_FORECAST_AVAILABLE_THRESHOLD_CROSSING:
                return "Forecast Available";
            default:
                return "Unknown";
        }
    }
        
    public TimeSeriesType getTimeSeriesType() {
        return timeSeriesType;
    }

    public long getTaskRunTimeZero() {
        return taskRunTimeZero;
    }

    /**
     * @return threshold crossing time.
     */
    public long getEventTime() {
        return eventTime;
    }
    
    /**
     * @return creation time.
     */
    public long getCreationTime() {
        return creationTime;
    }

    public float getEventValue() {
        return eventValue;
    }

    public String getEventActionId() {
        return eventActionId;
    }

    public boolean isIssued() {
        return issued;
    }

    public void issue(boolean issue) {
        issued = issue;
    }
    
    public String getThresholdValueSetId() {
        return thresholdValueSetId;
    }
    
    public String getRateOfChange() {
        return rateOfChange;
    }
    
    public String getModuleInstanceId() {
        return moduleInstanceId;
    }
    
    public String getUnitsFromTimeSpan() {
        return unitsFromTimeSpan;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Hash codes are compared before the class check as a cheap early reject; the class must
        // then match exactly.
        if (hashCode() != o.hashCode()) return false;
        if (ThresholdEvent.class != o.getClass()) return false;
        return equals((ThresholdEvent)o);
    }

    /**
     * Compares the cheapest fields first: hash, then times, enums and numbers, then hash codes of
     * the id strings, and finally full text equality. locationName, issued, toolTip,
     * acknowledgement, eventEntryId and exportTime are not compared.
     */
    public boolean equals(ThresholdEvent o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        
        if (creationTime != o.creationTime) return false;
        if (eventTime != o.eventTime) return false;
        
        if (thresholdType != o.thresholdType) return false;
        if (thresholdCrossingDirection != o.thresholdCrossingDirection) return false;
        
        // Float != makes an event whose value is NaN unequal to any other instance, even one with
        // identical fields.
        if (o.eventValue != eventValue) return false;
        if (taskRunTimeZero != o.taskRunTimeZero) return false;
        if (timeSeriesType != o.timeSeriesType) return false;
        // Different string hash codes prove the strings differ, so these checks reject quickly;
        // equal hashes prove nothing, hence the full comparisons further down.
        if (taskRunId.hashCode() != o.taskRunId.hashCode()) return false;
        // moduleInstanceId and eventActionId may be null, so they go through TextUtils instead of
        // a direct hashCode call.
        if (!TextUtils.hashCodeEquals(moduleInstanceId, o.moduleInstanceId)) return false;
        if (thresholdValueSetId.hashCode() != o.thresholdValueSetId.hashCode()) return false;
        if (thresholdId.hashCode() != o.thresholdId.hashCode()) return false;
        if (!TextUtils.hashCodeEquals(eventActionId, o.eventActionId)) return false;

        if (!TextUtils.equals(taskRunId, o.taskRunId)) return false;
        if (!TextUtils.equals(moduleInstanceId, o.moduleInstanceId)) return false;
        if (!TextUtils.equals(thresholdValueSetId, o.thresholdValueSetId)) return false;
        if (!TextUtils.equals(thresholdId, o.thresholdId)) return false;
        // locationId and parameterId only get the full comparison here; their hashes already feed
        // into hashCode(), which was compared at the start.
        if (!TextUtils.equals(locationId, o.locationId)) return false;
        if (!TextUtils.equals(parameterId, o.parameterId)) return false;
        if (!TextUtils.equals(eventActionId, o.eventActionId)) return false;
        if (!TextUtils.equals(rateOfChange, o.rateOfChange)) return false;
        if (!TextUtils.equals(unitsFromTimeSpan, o.unitsFromTimeSpan)) return false;
        
        return true;
    }

    public int hashCode() {
        // Zero means not computed yet. The mix uses only final fields and the enums set once
        // during construction, so the cached value stays valid for the object's life.
        int h = cachedHashCode;
        if (h != 0) return h;
        h = 31 * h + parameterId.hashCode();
        h = 31 * h + locationId.hashCode();
        // Enum hashCode is the identity hash from Object, so the resulting values differ between
        // JVM runs and are not suitable for storing or comparing across processes.
        h = 31 * h + thresholdType.hashCode();
        h = 31 * h + thresholdCrossingDirection.hashCode();
        // A computed hash of 0 is bumped to 1 so it cannot be mistaken for the not-computed marker
        // and recomputed on every call.
        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ThresholdValueSetId: "); buffer.append(thresholdValueSetId);
        buffer.append(", ThresholdId: "); buffer.append(thresholdId);
        // Date's toString formats the time in the JVM's default time zone.
        buffer.append(", EventTime: "); buffer.append(new Date(eventTime));
        buffer.append(", EventActionId: "); if (eventActionId == null) buffer.append("none"); else buffer.append(eventActionId);
        return buffer.toString();
    }
    
    
    /**
     * Decodes thresholdIntId into type and direction: fixed negative codes map directly, and any
     * other value is looked up in the configuration. Called only after the base constructor has
     * set every other field.
     */
    private void initThresholdTypeAndCrossingDirectionUsingIntId(int thresholdIntId, String thresholdId, ThresholdGroups thresholdGroups)
        throws OldThresholdEventException
    {
        if (thresholdId == null) throw new IllegalArgumentException("thresholdId is null.");
        // thresholdGroups is required even for the fixed codes that never consult it, so passing
        // null fails for -10001 as well.
        if (thresholdGroups == null) throw new IllegalArgumentException("thresholdGroups is null.");

        // Example: -10004 gives RATE_THRESHOLD with DOWN_CROSSING, without any configuration
        // lookup.
        switch (thresholdIntId) {
        case ThresholdEvent.PROPERTY_INTEGER_LEVEL_THRESHOLD_UP_CROSSING:
            thresholdType = ThresholdType.LEVEL_THRESHOLD;
            thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
            return;
        case ThresholdEvent.PROPERTY_INTEGER_RATE_THRESHOLD_UP_CROSSING:
            thresholdType = ThresholdType.RATE_THRESHOLD;
            thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
            return;
        case ThresholdEvent.PROPERTY_INTEGER_RATE_THRESHOLD_DOWN_CROSSING:
            thresholdType = ThresholdType.RATE_THRESHOLD;
            thresholdCrossingDirection = ThresholdCrossingDirection.DOWN_CROSSING;
            return;
        case ThresholdEvent.PROPERTY_INTEGER_LEVEL_THRESHOLD_DOWN_CROSSING:
            thresholdType = ThresholdType.LEVEL_THRESHOLD;
            thresholdCrossingDirection = ThresholdCrossingDirection.DOWN_CROSSING;
            return;
        case ThresholdEvent.PROPERTY_INTEGER_MAX_THRESHOLD_CROSSING:
            thresholdType = ThresholdType.MAX_THRESHOLD;
            thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
            return;
        case ThresholdEvent.PROPERTY_INTEGER_FORECAST_AVAILABLE_THRESHOLD_CROSSING:
            thresholdType = ThresholdType.FORECAST_AVAILABLE_THRESHOLD;
            thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
            return;
        // Search order is level, rate, max, then forecast-available. The first threshold whose id
        // equals thresholdId and whose int id matches wins, and up is tested before down, so a
        // threshold with equal up and down ids decodes as an up crossing.
        default:
            // assume thresholdIntId is the upIntId or downIntId of a LevelThreshold object
            for (LevelThreshold levelThreshold : thresholdGroups.getAllLevelThresholdsList()) {
                // A threshold with the right id but neither matching int id is skipped, and the
                // search carries on through the remaining lists.
                if (levelThreshold.getId().equals(thresholdId)) {
                    if (levelThreshold.getUpIntId() == thresholdIntId) {
                        thresholdType = ThresholdType.LEVEL_THRESHOLD;
                        thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
                        return;
                    } else if (levelThreshold.getDownIntId() == thresholdIntId) {
                        thresholdType = ThresholdType.LEVEL_THRESHOLD;
                        thresholdCrossingDirection = ThresholdCrossingDirection.DOWN_CROSSING;
                        return;
                    }
                }
            }
            
            // assume thresholdIntId is the upIntId or downIntId of a RateThreshold object
            for (RateThreshold rateThreshold : thresholdGroups.getAllRateThresholdsList()) {
                if (rateThreshold.getId().equals(thresholdId)) {
                    if (rateThreshold.getUpIntId() == thresholdIntId) {
                        thresholdType = ThresholdType.RATE_THRESHOLD;
                        thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
                        return;
                    } else if (rateThreshold.getDownIntId() == thresholdIntId) {
                        thresholdType = ThresholdType.RATE_THRESHOLD;
                        thresholdCrossingDirection = ThresholdCrossingDirection.DOWN_CROSSING;
                        return;
                    }
                }
            }
            
            // assume thresholdIntId is the intId of a MaxThreshold object
            for (MaxThreshold maxThreshold : thresholdGroups.getAllMaxThresholdsList()) {
                if (maxThreshold.getId().equals(thresholdId)) {
                    // A max threshold has one int id and always decodes as an up crossing.
                    if (maxThreshold.getIntId() == thresholdIntId) {
                        thresholdType = ThresholdType.MAX_THRESHOLD;
                        thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
                        return;
                    }
                }
            }
            
            // assume thresholdIntId is the intId of the ForecastAvailableThreshold object.
            ForecastAvailableThreshold forecastAvailableThreshold = thresholdGroups.getForecastAvailableThreshold();
            // The configuration gives a single forecast-available threshold, possibly null, so it
            // is checked directly instead of in a loop.
            if (forecastAvailableThreshold != null && forecastAvailableThreshold.getId().equals(thresholdId)) {
                if (forecastAvailableThreshold.getIntId() == thresholdIntId) {
                    thresholdType = ThresholdType.FORECAST_AVAILABLE_THRESHOLD;
                    thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
                    return;
                }
            }
            
            // Reached when neither a fixed code nor any configured threshold matched. toString
            // works in the message because the base constructor has already set every field it
            // prints, and the still-unset enums are not among them.
            throw new OldThresholdEventException("Cannot create ThresholdEvent"
                    + " object for threshold crossing event '" + this.toString()
                    + "', because cannot find threshold with id '" + thresholdId
                    + "' and upIntId or downIntId '" + thresholdIntId + "' in current thresholds configuration.\n"
                    + "This can occur if the thresholds configuration has been changed after this threshold crossing event was created."
                    + " In order to use old threshold crossing events, please revert back to the old configuration."
                );
        }
    }
    
    /**
     * Inverse of the decoder for the fixed codes only. Direction matters for level and rate
     * thresholds; max and forecast-available ignore it, so a MAX_THRESHOLD built with
     * DOWN_CROSSING through an enum constructor still maps to -10005, which decodes back as an up
     * crossing.
     */
    private static int convertThresholdTypeAndCrossingDirectionToPropertyInteger(ThresholdType thresholdType, ThresholdCrossingDirection thresholdCrossingDirection)
    {
        // Switching on a null enum throws NullPointerException before any case is reached.
        switch (thresholdType) {
        case LEVEL_THRESHOLD:
            switch (thresholdCrossingDirection) {
            case UP_CROSSING:
                return ThresholdEvent.PROPERTY_INTEGER_LEVEL_THRESHOLD_UP_CROSSING;
            case DOWN_CROSSING:
                return ThresholdEvent.PROPERTY_INTEGER_LEVEL_THRESHOLD_DOWN_CROSSING;
            default:
                throw new IllegalArgumentException("Unknown ThresholdCrossingDirection " + thresholdCrossingDirection);
            }
        case RATE_THRESHOLD:
            switch (thresholdCrossingDirection) {
            case UP_CROSSING:
                return ThresholdEvent.PROPERTY_INTEGER_RATE_THRESHOLD_UP_CROSSING;
            case DOWN_CROSSING:
                return ThresholdEvent.PROPERTY_INTEGER_RATE_THRESHOLD_DOWN_CROSSING;
            default:
                throw new IllegalArgumentException("Unknown ThresholdCrossingDirection " + thresholdCrossingDirection);
            }
        case MAX_THRESHOLD:
            return ThresholdEvent.PROPERTY_INTEGER_MAX_THRESHOLD_CROSSING;
        case FORECAST_AVAILABLE_THRESHOLD:
            return ThresholdEvent.PROPERTY_INTEGER_FORECAST_AVAILABLE_THRESHOLD_CROSSING;
        default:
            throw new IllegalArgumentException("Unknown ThresholdType " + thresholdType);
        }
    }
    
    /**
     * A non-static inner class, so each instance holds a reference to the ThresholdEvent that
     * created it; it is only created inside instance methods, where that enclosing instance
     * exists.
     */
    public class OldThresholdEventException extends Exception {
        public OldThresholdEventException(final String message) {
            // Passes a null cause explicitly, so the message is the only detail carried.
            super(message, null);
        }
    }
    
}
