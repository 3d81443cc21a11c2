/*
 * Two-string key of idmapid and version, compared by value so separately built keys holding equal
 * strings are the same key.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class IdmapsId  implements Serializable {


     private String idmapid;
     private String version;

    public IdmapsId() {
    }

    public IdmapsId(String idmapid, String version) {
       this.idmapid = idmapid;
       this.version = version;
    }

    public String getIdmapid() {
        return this.idmapid;
    }

    public void setIdmapid(String idmapid) {
        this.idmapid = idmapid;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


   /**
    * Both parts must match; a null part equals only a null part, otherwise String.equals decides.
    */
   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof IdmapsId) ) return false;
		 IdmapsId castOther = ( IdmapsId ) other; 
         
		 return ( (this.getIdmapid()==castOther.getIdmapid()) || ( this.getIdmapid()!=null && castOther.getIdmapid()!=null && this.getIdmapid().equals(castOther.getIdmapid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   }
   /**
    * Field order matters: with idmapid "a" (hash 97) and version null the result is 37*(629+97) =
    * 26862, while the swapped case gives 37*629+97 = 23370.
    */
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + ( getIdmapid() == null ? 0 : this.getIdmapid().hashCode() );
         result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
         return result;
   }   


}
