/*
 * Two-string key made of flagconversionid and version, compared by value so that two separately
 * built keys holding equal strings count as the same key.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class FlagconversionsId  implements Serializable {


     private String flagconversionid;
     private String version;

    public FlagconversionsId() {
    }

    public FlagconversionsId(String flagconversionid, String version) {
       this.flagconversionid = flagconversionid;
       this.version = version;
    }

    public String getFlagconversionid() {
        return this.flagconversionid;
    }

    public void setFlagconversionid(String flagconversionid) {
        this.flagconversionid = flagconversionid;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


   /**
    * Both parts must match; a null part equals only another null part, otherwise String.equals
    * decides.
    */
   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof FlagconversionsId) ) return false;
		 FlagconversionsId castOther = ( FlagconversionsId ) other; 
         
		 return ( (this.getFlagconversionid()==castOther.getFlagconversionid()) || ( this.getFlagconversionid()!=null && castOther.getFlagconversionid()!=null && this.getFlagconversionid().equals(castOther.getFlagconversionid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   }
   /**
    * Hashes the same two fields that equals compares, so equal keys hash alike; a null part adds
    * 0, so with both parts null the result is 37*(37*17) = 23273. Changing a part through a setter
    * changes the hash.
    */
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + ( getFlagconversionid() == null ? 0 : this.getFlagconversionid().hashCode() );
         result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
         return result;
   }   


}
