/*
 * Collects the optional parameters of a service request and renders them as one log-friendly
 * string. Unset values stay null: the Boolean fields are wrappers, so false can be told apart from
 * not given. The ensemble member index uses -1 for unset. A few setters trim blank strings to null
 * so they drop out of the output. Apart from the has- checks, the fields are read back only by
 * toString(DateFormat).
 */
package nl.ixvodex.fews.system.webservice;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

public class EmbeddedQueryParameters {

    /**
     * Null means no time zero was given. toString then omits it, like every other null field.
     */
    private Date timeZero = null;
    private String workflowId;
    private String coldStateId;
    private String whatIfId;
    private String description;
    private String userId;
    private Date startTime = null;
    private Date endTime = null;
    private String filterId = null;
    private String[] locationIds = null;
    private String[] parameterIds = null;

    private Boolean convertDatum = null;
    private Boolean useDisplayUnits = null;
    private String version = null;
    private Boolean showThresholds = null;
    private String ensembleId = null;
    private String clientId = null;
    private String taskId = null;
    private String configuredId = null;
    /**
     * -1 marks no member index. The index is printed only when an ensemble id is also set.
     */
    private int ensembleMemberIndex = -1;
    private String segmentId = null;
    private Boolean hasBinaryContent = null;
    private Boolean hasXmlContent = null;
    private String fileExtention=null;
    private String logLevel=null;
    private String eventCode=null;

    public EmbeddedQueryParameters() {
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setFilterId(String filterId) {
        // A blank or whitespace-only id is stored as null, so it is treated as not given and left
        // out of toString.
        this.filterId = TextUtils.trimToNull(filterId);
    }

    public void setLocationIds(String[] locationIds) {
        this.locationIds = locationIds;
    }

    public void setParameterIds(String[] parameterIds) {
        this.parameterIds = parameterIds;
    }

    /**
     * Taking a primitive and storing it boxed makes any call count as given, even with false. Only
     * a field never set stays null and is hidden from toString.
     */
    public void setConvertDatum(boolean convertDatum) {
        this.convertDatum = convertDatum;
    }

    public void setUseDisplayUnits(boolean useDisplayUnits) {
        this.useDisplayUnits = useDisplayUnits;
    }

    public void setVersion(String version) {
        this.version = TextUtils.trimToNull(version);
    }

    public void setShowThresholds(boolean showThresholds) {
        this.showThresholds = showThresholds;
    }

    public void setEnsembleId(String ensembleId) {
        this.ensembleId = TextUtils.trimToNull(ensembleId);
    }

    /**
     * Tells an explicit false apart from a value never set. The same holds for the two checks
     * below.
     */
    public boolean hasConvertDatum() {
        return convertDatum != null;
    }

    public boolean hasUseDisplayUnits() {
        return useDisplayUnits != null;
    }

    public boolean hasShowThresholds() {
        return showThresholds != null;
    }


    public void setTimeZero(Date timeZero) {
        this.timeZero = timeZero;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public void setColdStateId(String coldStateId) {
        this.coldStateId = coldStateId;
    }

    public void setWhatIfId(String whatIfId) {
        this.whatIfId = whatIfId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each present value is appended as " name=value" with a leading space, so a non-empty result
     * starts with a space and an object with nothing set gives "". Dates use the given format, or
     * GMT "yyyy-MM-dd HH:mm" when the format is null. For example, clientId "c1" with convertDatum
     * set to false gives " clientId=c1 convertDatum=false".
     */
    public String toString(DateFormat dateFormat) {
        if (dateFormat == null) dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneUtils.GMT, Locale.US, null);
        StringBuilder retVal = new StringBuilder();
        if (clientId != null) retVal.append(" clientId=").append(clientId);
        if (taskId != null) retVal.append(" taskId=").append(taskId);
        if (segmentId != null) retVal.append(" segmentid=").append(segmentId);
        if (configuredId != null) retVal.append(" configuredId=").append(configuredId);
        if (startTime != null)
            retVal.append(" startTime=").append(dateFormat.format(startTime.getTime()));
        if (endTime != null)
            retVal.append(" endTime=").append(dateFormat.format(endTime.getTime()));
        if (filterId != null)
            retVal.append(" filterId=").append(filterId);
        // Empty arrays are left out as well as null ones, so passing new String[0] prints nothing.
        if ((locationIds != null) && (locationIds.length > 0))
            retVal.append(" locationIds=").append(Arrays.toString(locationIds));
        if ((parameterIds != null) && (parameterIds.length > 0))
            retVal.append(" parameterIds=").append(Arrays.toString(parameterIds));
        if (hasConvertDatum()) retVal.append(" convertDatum=").append(convertDatum);
        if (hasUseDisplayUnits())
            retVal.append(" useDisplayUnits=").append(useDisplayUnits);
        if (hasShowThresholds())
            retVal.append(" showThresholds=").append(showThresholds);
        if (version != null) retVal.append(" version=").append(version);
        // The member index is printed only inside this block. Without an ensemble id it is omitted
        // even when it is 0 or more.
        if (ensembleId != null) {
            retVal.append(" ensembleId=").append(ensembleId);
            if (ensembleMemberIndex > -1)
                retVal.append(" ensembleMemberIndex=").append(ensembleMemberIndex);
        }
        // These two flags print whenever they were set, including when set to false.
        if (hasBinaryContent()) retVal.append(" hasPiBinaryContent=").append(hasBinaryContent);
        if (hasXmlContent()) retVal.append(" hasPiXmlContent=").append(hasXmlContent);
        if (timeZero != null)
            retVal.append(" timeZero=").append(dateFormat.format(timeZero.getTime()));
        if (workflowId != null) retVal.append(" workflowId=").append(workflowId);
        if (coldStateId != null)
            retVal.append(" coldStateId=").append(coldStateId);
        if (whatIfId != null) retVal.append(" whatIfId=").append(whatIfId);
        if (userId != null) retVal.append(" userId=").append(userId);
        if (description != null) retVal.append(" description=").append(description);
        if (fileExtention != null) retVal.append(" fileExtention=").append(fileExtention);
        if (logLevel != null) retVal.append(" logLevel=").append(logLevel);
        if (eventCode != null) retVal.append(" eventCode=").append(eventCode);
        return retVal.toString();
    }

    /**
     * Private counterparts of the public has- checks, used only by toString.
     */
    private boolean hasBinaryContent() {
        return hasBinaryContent!=null;
    }

    private boolean hasXmlContent() {
        return hasXmlContent!=null;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setTaskId(String taskId){
        this.taskId = taskId;
    }

    public void setConfiguredId(String configuredId) {
        this.configuredId = configuredId;
    }

    /**
     * Pass -1 to clear the index. Any value above -1 is printed when an ensemble id is present.
     */
    public void setEnsembleMemberIndex(int ensembleMemberIndex) {
        this.ensembleMemberIndex = ensembleMemberIndex;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    /**
     * The primitive is boxed on assignment, so after any call hasBinaryContent() is true and the
     * flag appears in toString.
     */
    public void setHasBinaryContent(boolean hasBinaryContent) {
        this.hasBinaryContent =hasBinaryContent;
    }

    public void setHasXmlContent(boolean hasXmlContent){
        this.hasXmlContent = hasXmlContent;
    }

    public void setFileExtention(String fileExtention) {
        this.fileExtention = fileExtention;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;

    }
}
