/*
 * Holds the three-string key of a report, reportid, taskrunid and moduleinstanceid, which Reports
 * uses as its id. Equality and hash code are both built from all three fields in the same order,
 * so equal keys always hash alike. The no-arg constructor leaves all three null, which is still a
 * valid state for equals and hashCode.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ReportsId implements Serializable {


     private String reportid;
     private String taskrunid;
     private String moduleinstanceid;

    public ReportsId() {
    }

    public ReportsId(String reportid, String taskrunid, String moduleinstanceid) {
       this.reportid = reportid;
       this.taskrunid = taskrunid;
       this.moduleinstanceid = moduleinstanceid;
    }
   
    public String getReportid() {
        return this.reportid;
    }
    
    public void setReportid(String reportid) {
        this.reportid = reportid;
    }
    public String getTaskrunid() {
        return this.taskrunid;
    }
    
    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }
    public String getModuleinstanceid() {
        return this.moduleinstanceid;
    }
    
    public void setModuleinstanceid(String moduleinstanceid) {
        this.moduleinstanceid = moduleinstanceid;
    }


   /**
    * Each of the three fields matches when both sides are null, or both are non-null and equal by
    * String.equals. A null on only one side fails the whole comparison, and instanceof also
    * accepts subclasses.
    */
   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof ReportsId) ) return false;
		 ReportsId castOther = ( ReportsId ) other; 
         
		 return ( (this.getReportid()==castOther.getReportid()) || ( this.getReportid()!=null && castOther.getReportid()!=null && this.getReportid().equals(castOther.getReportid()) ) )
 && ( (this.getTaskrunid()==castOther.getTaskrunid()) || ( this.getTaskrunid()!=null && castOther.getTaskrunid()!=null && this.getTaskrunid().equals(castOther.getTaskrunid()) ) )
 && ( (this.getModuleinstanceid()==castOther.getModuleinstanceid()) || ( this.getModuleinstanceid()!=null && castOther.getModuleinstanceid()!=null && this.getModuleinstanceid().equals(castOther.getModuleinstanceid()) ) );
   }
   
   public int hashCode() {
         // Starts at 17, then for each field multiplies by 37 and adds that field's hash, or 0
         // when it is null. With all three null the result is 37 * (37 * (37 * 17)) = 861101. A
         // field's position changes its weight, so swapping values between fields usually changes
         // the hash.
         int result = 17;
         
         result = 37 * result + ( getReportid() == null ? 0 : this.getReportid().hashCode() );
         result = 37 * result + ( getTaskrunid() == null ? 0 : this.getTaskrunid().hashCode() );
         result = 37 * result + ( getModuleinstanceid() == null ? 0 : this.getModuleinstanceid().hashCode() );
         return result;
   }   


}
