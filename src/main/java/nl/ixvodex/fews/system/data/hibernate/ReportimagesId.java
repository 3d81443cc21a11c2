/*
 * Holds the two-part key of a report image, a reportimageid and a version, as a serializable
 * value. Its equality and hash code are built from just those two fields. Two instances with the
 * same pair of strings therefore compare equal and hash alike, so the key works in hash-based sets
 * and maps. Changing a field through a setter while the object is in such a collection changes its
 * hash.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ReportimagesId implements Serializable {


     private String reportimageid;
     private String version;

    public ReportimagesId() {
    }

    public ReportimagesId(String reportimageid, String version) {
       this.reportimageid = reportimageid;
       this.version = version;
    }
   
    public String getReportimageid() {
        return this.reportimageid;
    }
    
    public void setReportimageid(String reportimageid) {
        this.reportimageid = reportimageid;
    }
    public String getVersion() {
        return this.version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }


   /**
    * Each field matches when both sides are null, or both are non-null and equal by String.equals;
    * a null on one side only never matches. The instanceof test also accepts subclasses.
    */
   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof ReportimagesId) ) return false;
		 ReportimagesId castOther = ( ReportimagesId ) other; 
         
		 return ( (this.getReportimageid()==castOther.getReportimageid()) || ( this.getReportimageid()!=null && castOther.getReportimageid()!=null && this.getReportimageid().equals(castOther.getReportimageid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         // With both fields null the result is 37 * (37 * 17) = 23273.
         result = 37 * result + ( getReportimageid() == null ? 0 : this.getReportimageid().hashCode() );
         result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
         return result;
   }   


}
