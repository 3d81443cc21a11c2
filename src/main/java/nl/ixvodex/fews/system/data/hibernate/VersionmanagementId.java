/*
 * Joins a versionid string and a componentid string into one key value. Its equals and hashCode
 * read exactly these two fields, so equal keys produce equal hashes. The setters change both
 * results, so a key changed while stored in a hash-based collection is no longer found under its
 * new hash.
 */
package nl.ixvodex.fews.system.data.hibernate;

@SuppressWarnings("PMD")
public class VersionmanagementId  implements java.io.Serializable {


     private String versionid;
     private String componentid;

    public VersionmanagementId() {
    }

    public VersionmanagementId(String versionid, String componentid) {
       this.versionid = versionid;
       this.componentid = componentid;
    }
   
    public String getVersionid() {
        return this.versionid;
    }
    
    public void setVersionid(String versionid) {
        this.versionid = versionid;
    }
    public String getComponentid() {
        return this.componentid;
    }
    
    public void setComponentid(String componentid) {
        this.componentid = componentid;
    }


   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof VersionmanagementId) ) return false;
		 VersionmanagementId castOther = ( VersionmanagementId ) other; 
         
		 // Equal only when both versionid and componentid match; two nulls count as a match, and
		 // null against a non-null string does not.
		 return ( (this.getVersionid()==castOther.getVersionid()) || ( this.getVersionid()!=null && castOther.getVersionid()!=null && this.getVersionid().equals(castOther.getVersionid()) ) )
 && ( (this.getComponentid()==castOther.getComponentid()) || ( this.getComponentid()!=null && castOther.getComponentid()!=null && this.getComponentid().equals(castOther.getComponentid()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         // Worked example: versionid "1" (hash 49) and componentid "2" (hash 50) give 37*17+49 =
         // 678, then 37*678+50 = 25136; a null field adds 0 at its step.
         result = 37 * result + ( getVersionid() == null ? 0 : this.getVersionid().hashCode() );
         result = 37 * result + ( getComponentid() == null ? 0 : this.getComponentid().hashCode() );
         return result;
   }   


}
