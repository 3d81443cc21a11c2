/*
 * Combines a unit-conversion id string with a version string into one key value. Its equals and
 * hashCode both use exactly these two fields, so keys that are equal also hash alike, and either
 * field may be null.
 */
package nl.ixvodex.fews.system.data.hibernate;

@SuppressWarnings("PMD")
public class UnitconversionsId  implements java.io.Serializable {


     private String unitconversionid;
     private String version;

    public UnitconversionsId() {
    }

    public UnitconversionsId(String unitconversionid, String version) {
       this.unitconversionid = unitconversionid;
       this.version = version;
    }
   
    public String getUnitconversionid() {
        return this.unitconversionid;
    }
    
    public void setUnitconversionid(String unitconversionid) {
        this.unitconversionid = unitconversionid;
    }
    public String getVersion() {
        return this.version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }


   /**
    * Because of the instanceof test, an object of any other type, including null, is never equal,
    * while a subclass instance can be.
    */
   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof UnitconversionsId) ) return false;
		 UnitconversionsId castOther = ( UnitconversionsId ) other; 
         
		 // Each field matches when both sides are the same reference, including both null, or both
		 // are non-null and String.equals holds; id and version must both match.
		 return ( (this.getUnitconversionid()==castOther.getUnitconversionid()) || ( this.getUnitconversionid()!=null && castOther.getUnitconversionid()!=null && this.getUnitconversionid().equals(castOther.getUnitconversionid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         // Worked example: id "a" (hash 97) and version "b" (hash 98) give 37*17+97 = 726, then
         // 37*726+98 = 26960, while the swapped pair gives 26996; long strings can overflow int,
         // which simply wraps.
         result = 37 * result + ( getUnitconversionid() == null ? 0 : this.getUnitconversionid().hashCode() );
         result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
         return result;
   }   


}
