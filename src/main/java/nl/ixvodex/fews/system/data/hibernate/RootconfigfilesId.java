/*
 * Holds the two-part key of a root config file, a rootconfigfileid and a version, as a
 * serializable value. Both equals and hashCode use the two fields in the same order, so equal keys
 * always share a hash code. The no-arg constructor leaves both fields null, and that case is
 * handled by both methods.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class RootconfigfilesId implements Serializable {


     private String rootconfigfileid;
     private String version;

    public RootconfigfilesId() {
    }

    public RootconfigfilesId(String rootconfigfileid, String version) {
       this.rootconfigfileid = rootconfigfileid;
       this.version = version;
    }
   
    public String getRootconfigfileid() {
        return this.rootconfigfileid;
    }
    
    public void setRootconfigfileid(String rootconfigfileid) {
        this.rootconfigfileid = rootconfigfileid;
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
		 if ( !(other instanceof RootconfigfilesId) ) return false;
		 RootconfigfilesId castOther = ( RootconfigfilesId ) other; 
         
		 return ( (this.getRootconfigfileid()==castOther.getRootconfigfileid()) || ( this.getRootconfigfileid()!=null && castOther.getRootconfigfileid()!=null && this.getRootconfigfileid().equals(castOther.getRootconfigfileid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         // Weights the rootconfigfileid hash by 37 before adding the version hash, with null
         // counted as 0. With both fields null this gives 37 * (37 * 17) = 23273.
         result = 37 * result + ( getRootconfigfileid() == null ? 0 : this.getRootconfigfileid().hashCode() );
         result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
         return result;
   }   


}
