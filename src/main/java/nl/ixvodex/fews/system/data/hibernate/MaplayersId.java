/*
 * Value key made of a map layer id and a version string. equals and hashCode both cover the two
 * strings with null allowed, so equal keys always hash alike.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class MaplayersId implements Serializable {

    private String maplayerid;
    private String version;

    public MaplayersId() {
    }

	
    public MaplayersId(String maplayerid, String version) {
        this.maplayerid = maplayerid;
        this.version = version;
    }
   

    public String getMaplayerid() {
        return this.maplayerid;
    }
    
    public void setMaplayerid(String maplayerid) {
        this.maplayerid = maplayerid;
    }

    public String getVersion() {
        return this.version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }


   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof MaplayersId) ) return false;
		 MaplayersId castOther = (MaplayersId) other; 
		 
         // Each string pair counts as equal when both are null, or when both are non-null and
         // equal by String.equals; both parts must match.
         return ( (this.getMaplayerid()==castOther.getMaplayerid()) || ( this.getMaplayerid()!=null && castOther.getMaplayerid()!=null && this.getMaplayerid().equals(castOther.getMaplayerid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + ( getMaplayerid() == null ? 0 : this.getMaplayerid().hashCode() );
         // A null part adds 0, so a null id with version "1" hashes as 37*629 + "1".hashCode(),
         // which is 23273 + 49 = 23322.
         result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
         return result;
   }   


}
