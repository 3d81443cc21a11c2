/*
 * Two-string key of mcid and datafeedid, compared by value so separately built keys holding equal
 * strings identify the same import status.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ImportstatusId  implements Serializable {


     private String mcid;
     private String datafeedid;

    public ImportstatusId() {
    }

    public ImportstatusId(String mcid, String datafeedid) {
       this.mcid = mcid;
       this.datafeedid = datafeedid;
    }

    public String getMcid() {
        return this.mcid;
    }

    public void setMcid(String mcid) {
        this.mcid = mcid;
    }

    public String getDatafeedid() {
        return this.datafeedid;
    }

    public void setDatafeedid(String datafeedid) {
        this.datafeedid = datafeedid;
    }


   /**
    * Both parts must match; a null part equals only another null part, otherwise String.equals
    * decides.
    */
   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof ImportstatusId) ) return false;
		 ImportstatusId castOther = ( ImportstatusId ) other; 
         
		 return ( (this.getMcid()==castOther.getMcid()) || ( this.getMcid()!=null && castOther.getMcid()!=null && this.getMcid().equals(castOther.getMcid()) ) )
 && ( (this.getDatafeedid()==castOther.getDatafeedid()) || ( this.getDatafeedid()!=null && castOther.getDatafeedid()!=null && this.getDatafeedid().equals(castOther.getDatafeedid()) ) );
   }
   /**
    * Hashes the same two fields equals compares, so equal keys hash alike. A null part adds 0, so
    * with both parts null the result is 37*(37*17) = 23273. Setters change these fields, and with
    * them the hash.
    */
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + ( getMcid() == null ? 0 : this.getMcid().hashCode() );
         result = 37 * result + ( getDatafeedid() == null ? 0 : this.getDatafeedid().hashCode() );
         return result;
   }   


}
