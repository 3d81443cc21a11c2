/*
 * Pairs two strings, creatortaskrunid and blobid, into a key value. Its equals and hashCode both
 * depend on exactly these two fields, so equal keys always hash alike and can serve as HashMap or
 * HashSet keys.
 */
package nl.ixvodex.fews.system.data.hibernate;

@SuppressWarnings("PMD")
public class TimeseriesId  implements java.io.Serializable {


     private String creatortaskrunid;
     private String blobid;

    public TimeseriesId() {
    }

    public TimeseriesId(String creatortaskrunid, String blobid) {
       this.creatortaskrunid = creatortaskrunid;
       this.blobid = blobid;
    }
   
    public String getCreatortaskrunid() {
        return this.creatortaskrunid;
    }
    
    public void setCreatortaskrunid(String creatortaskrunid) {
        this.creatortaskrunid = creatortaskrunid;
    }
    public String getBlobid() {
        return this.blobid;
    }
    
    public void setBlobid(String blobid) {
        this.blobid = blobid;
    }


   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof TimeseriesId) ) return false;
		 TimeseriesId castOther = ( TimeseriesId ) other; 
         
		 // A field matches when both sides hold the same reference, which covers both being null,
		 // or when both are non-null and equal by String.equals; a null on only one side never
		 // matches.
		 return ( (this.getCreatortaskrunid()==castOther.getCreatortaskrunid()) || ( this.getCreatortaskrunid()!=null && castOther.getCreatortaskrunid()!=null && this.getCreatortaskrunid().equals(castOther.getCreatortaskrunid()) ) )
 && ( (this.getBlobid()==castOther.getBlobid()) || ( this.getBlobid()!=null && castOther.getBlobid()!=null && this.getBlobid().equals(castOther.getBlobid()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         // A null field adds 0, so a key with both fields null hashes to 37*(37*17+0)+0 = 23273;
         // the fields are mixed in order, so swapping their values usually changes the hash.
         result = 37 * result + ( getCreatortaskrunid() == null ? 0 : this.getCreatortaskrunid().hashCode() );
         result = 37 * result + ( getBlobid() == null ? 0 : this.getBlobid().hashCode() );
         return result;
   }   


}
