package nl.ixvodex.fews.common.mc;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

/**
Class that represents a session in the fews system
*/
public class FewsSession
    {

    /**
     * Always formats in GMT with the US locale, as day/month/year and 24-hour time followed by a
     * literal GMT.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss 'GMT'", TimeZoneUtils.GMT, Locale.US, null);

    private String taskRunId;
    private String ocAddress;
    private String userId;
    private String mcId;
    private long loginTime;
    private long lastRequestTime;
    private SESSION_TYPE sessionType;
    private String clientSystemInfo;
    private String pid;
    private String description;

    public FewsSession() {
    }


    /**
     * getSessionType and setSessionType exchange the ordinal, so reordering or inserting constants
     * changes the meaning of stored ints.
     */
    public enum SESSION_TYPE
        {
            TYPE_OCSESSION("OC"),
            TYPE_FSSESSION("FS"),
            TYPE_LOCALSESSION("LOC"),
            TYPE_SERVICESESSION("SERV"),
            TYPE_CMSESSION("CM");

        private String shortName;
        SESSION_TYPE(String shortName) {
            this.shortName = shortName;
        }

        public String getName(){
            return shortName;
        }

    }


    public String getTaskRunId() {
        return taskRunId;
    }


    public void setTaskRunId( String taskRunId ) {
        this.taskRunId = taskRunId;
    }


    public String getOcAddress() {
        return ocAddress;
    }


    public void setOcAddress( String ocAddress ) {
        this.ocAddress = ocAddress;
    }


    public String getUserId() {
        return userId;
    }


    public void setUserId( String userId ) {
        this.userId = userId;
    }


    public String getMcId() {
        return mcId;
    }


    public void setMcId( String mcId ) {
        this.mcId = mcId;
    }


    public long getLoginTime() {
        return loginTime;
    }


    public void setLoginTime( long loginTime ) {
        this.loginTime = loginTime;
    }


    public long getLastRequestTime() {
        return lastRequestTime;
    }


    public void setLastRequestTime( long lastRequestTime ) {
        this.lastRequestTime = lastRequestTime;
    }


    /**
     * Throws NullPointerException if no session type was set.
     */
    public int getSessionType() {
        return this.sessionType.ordinal();
    }


    public void setSessionType( int sessionType ) {
        // An int outside 0..4 throws ArrayIndexOutOfBoundsException.
        this.sessionType = SESSION_TYPE.values()[sessionType];
    }


    public String getClientSystemInfo() {
        return clientSystemInfo;
    }


    public void setClientSystemInfo( String clientSystemInfo ) {
        this.clientSystemInfo = clientSystemInfo;
    }


    // shorten clientSystemInfo for display
    public String getClientSystemInfoShort() {
        String shortClientSystemInfo = "";
        if ( clientSystemInfo != null) {
            int clientSystemInfoShortLength = 50;
            if (clientSystemInfo.length() > clientSystemInfoShortLength) {
                shortClientSystemInfo = clientSystemInfo.substring(0, clientSystemInfoShortLength - 4) + "...";
            }
            else {
                shortClientSystemInfo = clientSystemInfo;
            }
        }
        return shortClientSystemInfo;
    }


    public String getLoginDateString() {
        return DATE_TIME_FORMAT.format(Long.valueOf(loginTime));
    }


    public String getPid() {
        return pid;
    }


    public void setPid( String pid ) {
        this.pid = pid;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription( String description ) {
        this.description = description;
    }

}
