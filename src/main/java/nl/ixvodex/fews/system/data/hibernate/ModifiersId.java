/*
 * Value key made of a task run id and a modifier id, both strings. equals and hashCode cover the
 * two fields with null allowed, so equal keys always give the same hash.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ModifiersId implements Serializable {

    private String taskrunid;
    private String modifierid;

    public ModifiersId() {
    }

	
    public ModifiersId(String taskrunid, String modifierid) {
        this.taskrunid = taskrunid;
        this.modifierid = modifierid;
    }
   

    public String getTaskrunid() {
        return this.taskrunid;
    }
    
    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }

    public String getModifierid() {
        return this.modifierid;
    }
    
    public void setModifierid(String modifierid) {
        this.modifierid = modifierid;
    }


   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof ModifiersId) ) return false;
		 ModifiersId castOther = (ModifiersId) other; 
		 
         // Both parts must match, each counting as equal when null on both sides or equal by
         // String.equals; swapped values give a different key.
         return ( (this.getTaskrunid()==castOther.getTaskrunid()) || ( this.getTaskrunid()!=null && castOther.getTaskrunid()!=null && this.getTaskrunid().equals(castOther.getTaskrunid()) ) )
 && ( (this.getModifierid()==castOther.getModifierid()) || ( this.getModifierid()!=null && castOther.getModifierid()!=null && this.getModifierid().equals(castOther.getModifierid()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + ( getTaskrunid() == null ? 0 : this.getTaskrunid().hashCode() );
         // Field order matters: ids ("a","b") hash as 37*(629+97)+98 = 26960, while ("b","a") give
         // 37*(629+98)+97 = 26996.
         result = 37 * result + ( getModifierid() == null ? 0 : this.getModifierid().hashCode() );
         return result;
   }   


}
