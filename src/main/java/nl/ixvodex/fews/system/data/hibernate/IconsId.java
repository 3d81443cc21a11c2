/*
 * Two-string key of iconid and version, compared by value so that separately built keys holding
 * equal strings are the same key.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class IconsId  implements Serializable {


     private String iconid;
     private String version;

    public IconsId() {
    }

    public IconsId(String iconid, String version) {
       this.iconid = iconid;
       this.version = version;
    }

    public String getIconid() {
        return this.iconid;
    }

    public void setIconid(String iconid) {
        this.iconid = iconid;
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
		 if ( !(other instanceof IconsId) ) return false;
		 IconsId castOther = ( IconsId ) other; 
         
		 return ( (this.getIconid()==castOther.getIconid()) || ( this.getIconid()!=null && castOther.getIconid()!=null && this.getIconid().equals(castOther.getIconid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   }
   /**
    * Combines the two fields equals uses, so equal keys hash alike; with iconid null and version
    * "1" the result is 37*37*17 + "1".hashCode() = 23273 + 49 = 23322.
    */
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + ( getIconid() == null ? 0 : this.getIconid().hashCode() );
         result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
         return result;
   }   


}
