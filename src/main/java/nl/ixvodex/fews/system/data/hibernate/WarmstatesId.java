/*
 * Pairs a taskrunid string and a stateid string into a key value. Its equals and hashCode both
 * depend on exactly these two fields, so equal keys hash alike, and a null field is allowed in
 * both methods.
 */
package nl.ixvodex.fews.system.data.hibernate;

@SuppressWarnings("PMD")
public class WarmstatesId  implements java.io.Serializable {


     private String taskrunid;
     private String stateid;

    public WarmstatesId() {
    }

    public WarmstatesId(String taskrunid, String stateid) {
       this.taskrunid = taskrunid;
       this.stateid = stateid;
    }
   
    public String getTaskrunid() {
        return this.taskrunid;
    }
    
    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }
    public String getStateid() {
        return this.stateid;
    }
    
    public void setStateid(String stateid) {
        this.stateid = stateid;
    }


   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof WarmstatesId) ) return false;
		 WarmstatesId castOther = ( WarmstatesId ) other; 
         
		 // Both fields must match, where a match means the same reference, which covers two nulls,
		 // or two non-null strings equal by String.equals.
		 return ( (this.getTaskrunid()==castOther.getTaskrunid()) || ( this.getTaskrunid()!=null && castOther.getTaskrunid()!=null && this.getTaskrunid().equals(castOther.getTaskrunid()) ) )
 && ( (this.getStateid()==castOther.getStateid()) || ( this.getStateid()!=null && castOther.getStateid()!=null && this.getStateid().equals(castOther.getStateid()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         // Worked example: taskrunid "a" (hash 97) with a null stateid gives 37*17+97 = 726, then
         // 37*726+0 = 26862.
         result = 37 * result + ( getTaskrunid() == null ? 0 : this.getTaskrunid().hashCode() );
         result = 37 * result + ( getStateid() == null ? 0 : this.getStateid().hashCode() );
         return result;
   }   


}
