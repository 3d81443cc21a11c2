/*
 * Defines eight status table sub type values, each an instance carrying an int code from 0 to 7
 * and a camel-case text form such as liveSystemStatus. A static hashtable filled by init after all
 * constants exist maps each text form to its instance. valueOf uses it to parse text and throws
 * IllegalArgumentException for null or unknown input. toString returns the text, and enumerate
 * returns the table's values.
 */
package nl.ixvodex.fews.castor.types;

/**
 * The various status table sub types
 */
public class StatusTableSubTypeEnumStringType implements java.io.Serializable {
    /**
     * Private, so the class itself creates only the eight constants below.
     */
    private StatusTableSubTypeEnumStringType(int type, java.lang.String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }
    /**
     * Codes follow declaration order, from LIVESYSTEMSTATUS at 0 through FORECASTHISTORY at 7.
     */
    public static final int LIVESYSTEMSTATUS_TYPE = 0;
    
    /**
     * Live system status
     */
    public static final StatusTableSubTypeEnumStringType LIVESYSTEMSTATUS = new StatusTableSubTypeEnumStringType(LIVESYSTEMSTATUS_TYPE, "liveSystemStatus");
    public static final int CURRENTFORECASTSTATUS_TYPE = 1;
    
    /**
     * Current forecasts
     */
    public static final StatusTableSubTypeEnumStringType CURRENTFORECASTSTATUS = new StatusTableSubTypeEnumStringType(CURRENTFORECASTSTATUS_TYPE, "currentForecastStatus");
    public static final int EXPORTSTATUS_TYPE = 2;
    
    /**
     * Export status
     */
    public static final StatusTableSubTypeEnumStringType EXPORTSTATUS = new StatusTableSubTypeEnumStringType(EXPORTSTATUS_TYPE, "exportStatus");
    public static final int SCHEDULEDWORKFLOWSTATUS_TYPE = 3;
    
    /**
     * Scheduled workflow status
     */
    public static final StatusTableSubTypeEnumStringType SCHEDULEDWORKFLOWSTATUS = new StatusTableSubTypeEnumStringType(SCHEDULEDWORKFLOWSTATUS_TYPE, "scheduledWorkflowStatus");
    public static final int COMPLETEDWORKFLOWSTATUS_TYPE = 4;
    
    /**
     * Completed workflow status
     */
    public static final StatusTableSubTypeEnumStringType COMPLETEDWORKFLOWSTATUS = new StatusTableSubTypeEnumStringType(COMPLETEDWORKFLOWSTATUS_TYPE, "completedWorkflowStatus");
    public static final int LOGMESSAGELISTING_TYPE = 5;
    
    /**
     * Log message listing
     */
    public static final StatusTableSubTypeEnumStringType LOGMESSAGELISTING = new StatusTableSubTypeEnumStringType(LOGMESSAGELISTING_TYPE, "logMessageListing");
    public static final int IMPORTSTATUS_TYPE = 6;
    
    /**
     * Import status
     */
    public static final StatusTableSubTypeEnumStringType IMPORTSTATUS = new StatusTableSubTypeEnumStringType(IMPORTSTATUS_TYPE, "importStatus");
    public static final int FORECASTHISTORY_TYPE = 7;
    
    /**
     * Forecast history status
     */
    public static final StatusTableSubTypeEnumStringType FORECASTHISTORY = new StatusTableSubTypeEnumStringType(FORECASTHISTORY_TYPE, "forecastHistory");    private int type = -1;
    private java.lang.String stringValue = null;
    /**
     * Must follow the constants. Static initializers run in source order, and init stores each
     * constant as a hashtable value, which may not be null.
     */
    private static java.util.Hashtable _memberTable = init();
    public int getType()
    {
        return type;
    }
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("liveSystemStatus", LIVESYSTEMSTATUS);
        members.put("currentForecastStatus", CURRENTFORECASTSTATUS);
        members.put("exportStatus", EXPORTSTATUS);
        members.put("scheduledWorkflowStatus", SCHEDULEDWORKFLOWSTATUS);
        members.put("completedWorkflowStatus", COMPLETEDWORKFLOWSTATUS);
        members.put("logMessageListing", LOGMESSAGELISTING);
        members.put("importStatus", IMPORTSTATUS);
        members.put("forecastHistory", FORECASTHISTORY);        return members;
    }

    public java.lang.String toString()
    {
        return stringValue;
    }

    public static nl.ixvodex.fews.castor.types.StatusTableSubTypeEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // Keys are camel case and compared exactly: "importStatus" returns IMPORTSTATUS with code
        // 6, while "importstatus" throws.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid StatusTableSubTypeEnumStringType";
            throw new java.lang.IllegalArgumentException(err);
        }
        return (StatusTableSubTypeEnumStringType) obj;
    }
    /**
     * Returns an enumeration of all possible instances of
     * StatusTableSubTypeEnumStringType
     */
    public static java.util.Enumeration enumerate()
    {
        // Values come in hashtable order rather than code order.
        return _memberTable.elements();
    }
    
} //-- StatusTableSubTypeEnumStringType
