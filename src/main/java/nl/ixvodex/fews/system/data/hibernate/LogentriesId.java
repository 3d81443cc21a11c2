/*
 * Value class pairing a task run id string with an integer log entry number. Its equals and
 * hashCode both read the two fields through their getters, so equal objects always give equal
 * hashes.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class LogentriesId implements Serializable {

    private String taskrunid;
    private int logentryid;

    /**
     * The no-argument constructor leaves taskrunid null and logentryid 0, and both equals and
     * hashCode accept that null.
     */
    public LogentriesId() {
    }

	
    public LogentriesId(String taskrunid, int logentryid) {
        this.taskrunid = taskrunid;
        this.logentryid = logentryid;
    }
   

    public String getTaskrunid() {
        return this.taskrunid;
    }
    
    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }

    public int getLogentryid() {
        return this.logentryid;
    }
    
    public void setLogentryid(int logentryid) {
        this.logentryid = logentryid;
    }


   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof LogentriesId) ) return false;
		 LogentriesId castOther = (LogentriesId) other; 
		 
         // Two null task run ids count as equal through the == test; one null against a non-null
         // gives false without calling String.equals.
         return ( (this.getTaskrunid()==castOther.getTaskrunid()) || ( this.getTaskrunid()!=null && castOther.getTaskrunid()!=null && this.getTaskrunid().equals(castOther.getTaskrunid()) ) )
 && (this.getLogentryid()==castOther.getLogentryid());
   }
   
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + ( getTaskrunid() == null ? 0 : this.getTaskrunid().hashCode() );
         // Example: a null taskrunid and logentryid 5 give 37*17+0 = 629, then 37*629+5 = 23278;
         // with large string hashes the int arithmetic wraps silently.
         result = 37 * result + this.getLogentryid();
         return result;
   }   


}
