/*
 * Holds the two-part key of a report template, a configtypeid and a version, as a serializable
 * value. Equality and hash code come from both fields, so two keys with the same pair of strings
 * compare equal and hash alike. The no-arg constructor leaves both fields null.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ReporttemplatesId implements Serializable {


     private String configtypeid;
     private String version;

    public ReporttemplatesId() {
    }

    public ReporttemplatesId(String configtypeid, String version) {
       this.configtypeid = configtypeid;
       this.version = version;
    }
   
    public String getConfigtypeid() {
        return this.configtypeid;
    }
    
    public void setConfigtypeid(String configtypeid) {
        this.configtypeid = configtypeid;
    }
    public String getVersion() {
        return this.version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }


   /**
    * Each field matches when both sides are null, or both are non-null and equal by String.equals.
    * A null on one side only makes the keys unequal.
    */
   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof ReporttemplatesId) ) return false;
		 ReporttemplatesId castOther = ( ReporttemplatesId ) other; 
         
		 return ( (this.getConfigtypeid()==castOther.getConfigtypeid()) || ( this.getConfigtypeid()!=null && castOther.getConfigtypeid()!=null && this.getConfigtypeid().equals(castOther.getConfigtypeid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         // With both fields null the result is 37 * (37 * 17) = 23273; the configtypeid hash is
         // weighted by 37 before the version hash is added.
         result = 37 * result + ( getConfigtypeid() == null ? 0 : this.getConfigtypeid().hashCode() );
         result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
         return result;
   }   


}
