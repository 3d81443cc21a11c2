/*
 * Holds the string keys for messages of the "OC" class, namely request names and message property
 * names, and builds from ConfigFileDetails the property name under which a record type's id is
 * sent.
 */
package nl.ixvodex.fews.master.data.schema;

import nl.ixvodex.fews.master.common.root.MCException;

/**
 * Utility class for OC/MC communication protocols.&nbsp;<br><br>
 */

public final class OCRequest
{
    private OCRequest()
    {
        //not used.
    }

    //message class
    public static final String MESSAGE_CLASS = "OC";

    //requests
    public static final String MESSAGE_NAME_LOGIN = "Login";
    public static final String MESSAGE_NAME_LOGOUT = "Logout";
    public static final String MESSAGE_NAME_KILL_TASK = "KillTask";
    public static final String MESSAGE_NAME_UPDATE_SESSION = "UpdateSession";
    //message properties
    public static final String MSG_PROP_SOURCE_USER_ID = "SourceUserID";
    public static final String MSG_PROP_SOURCE_OC_ADDRESS = "SourceOCAddress";
    public static final String MSG_PROP_SOURCE_OC_SESSION_TYPE = "SourceOCSessionType";
    public static final String MSG_PROP_SOURCE_OC_PID = "SourcePID";

    public static final String MSG_PROP_SOURCE_OC_CLIENT_SYSTEM_INFO = "clientSystemInfo";
    public static final String MSG_PROP_MC_BUILD = "MCBuild";

    public static final String MSG_PROP_SOURCE_OC_Description = "SourceDescription";
    public static final String MSG_PROP_TASK_RUN_ID = "TaskRunID";

    public static final String MSG_PROP_MESSAGE_RECORD_TYPE = "MessageRecordType";
    public static final String MSG_PROP_VERSION = "Version";
    public static final String MSG_PROP_REVISION_ID = "RevisionId";



    /**
     * Takes the type's id column name, uppercases its first letter and turns a trailing "Id" into
     * "ID", e.g. "moduleInstanceId" becomes "ModuleInstanceID" and the bare "Id" becomes "ID"; an
     * unknown type throws IllegalArgumentException from getIDName.
     */
    public static String getMsgPropConfigTypeId(String theConfigFileType) throws MCException
    {
        StringBuffer aBuffer = new StringBuffer(ConfigFileDetails.getIDName(theConfigFileType));

        // The length guards keep substring and replace in range for names of fewer than one or two
        // characters.
        if(aBuffer.length() >= 1) aBuffer.replace(0, 1, aBuffer.substring(0, 1).toUpperCase());

        if(aBuffer.length() >= 2)
        {
            if( aBuffer.substring(aBuffer.length() - 2).equals("Id") )
                aBuffer.replace(aBuffer.length() - 2, aBuffer.length(), "ID");
        }

        return aBuffer.toString();
    }
}
