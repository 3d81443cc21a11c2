/*
 * Two-string key of mcid and fssid, compared by value so that separately built keys holding equal
 * strings are the same key.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class LivefssavailabilitiesId  implements Serializable {


     private String mcid;
     private String fssid;

    public LivefssavailabilitiesId() {
    }

    public LivefssavailabilitiesId(String mcid, String fssid) {
       this.mcid = mcid;
       this.fssid = fssid;
    }

    public String getMcid() {
        return this.mcid;
    }

    public void setMcid(String mcid) {
        this.mcid = mcid;
    }

    public String getFssid() {
        return this.fssid;
    }

    public void setFssid(String fssid) {
        this.fssid = fssid;
    }


   /**
    * Both parts must match; a null part equals only a null part, otherwise String.equals decides.
    */
   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof LivefssavailabilitiesId) ) return false;
		 LivefssavailabilitiesId castOther = ( LivefssavailabilitiesId ) other; 
         
		 return ( (this.getMcid()==castOther.getMcid()) || ( this.getMcid()!=null && castOther.getMcid()!=null && this.getMcid().equals(castOther.getMcid()) ) )
 && ( (this.getFssid()==castOther.getFssid()) || ( this.getFssid()!=null && castOther.getFssid()!=null && this.getFssid().equals(castOther.getFssid()) ) );
   }
   /**
    * Combines the fields equals uses, so equal keys hash alike; with mcid null and fssid "1" the
    * result is 37*37*17 + "1".hashCode() = 23273 + 49 = 23322.
    */
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + ( getMcid() == null ? 0 : this.getMcid().hashCode() );
         result = 37 * result + ( getFssid() == null ? 0 : this.getFssid().hashCode() );
         return result;
   }   


}
