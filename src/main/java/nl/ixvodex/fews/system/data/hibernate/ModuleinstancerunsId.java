/*
 * Two-string key whose equality and hash depend only on taskrunid and moduleinstanceid, so two
 * separately built instances holding equal strings act as the same key in hash sets and maps.
 * Either field may be null, and both methods handle that case.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ModuleinstancerunsId implements Serializable {

    private String taskrunid;
    private String moduleinstanceid;

    public ModuleinstancerunsId() {
    }

    public ModuleinstancerunsId(String taskrunid, String moduleinstanceid) {
        this.taskrunid = taskrunid;
        this.moduleinstanceid = moduleinstanceid;
    }

    public String getTaskrunid() {
        return this.taskrunid;
    }

    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }

    public String getModuleinstanceid() {
        return this.moduleinstanceid;
    }

    public void setModuleinstanceid(String moduleinstanceid) {
        this.moduleinstanceid = moduleinstanceid;
    }

    /**
     * A field matches when both references are identical, which covers both being null, or when
     * both are non-null and String.equals holds; one null and one non-null fails. The instanceof
     * test also accepts subclasses.
     */
    public boolean equals(Object other) {
        if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof ModuleinstancerunsId) ) return false;
		 ModuleinstancerunsId castOther = ( ModuleinstancerunsId ) other; 
         
		 return ( (this.getTaskrunid()==castOther.getTaskrunid()) || ( this.getTaskrunid()!=null && castOther.getTaskrunid()!=null && this.getTaskrunid().equals(castOther.getTaskrunid()) ) )
 && ( (this.getModuleinstanceid()==castOther.getModuleinstanceid()) || ( this.getModuleinstanceid()!=null && castOther.getModuleinstanceid()!=null && this.getModuleinstanceid().equals(castOther.getModuleinstanceid()) ) );
   
    }
    
    /**
     * Computes 37*(37*17 + h1) + h2 with int overflow wrapping, a null field adding 0; with both
     * null the result is 37*629 = 23273. Field order counts, so swapping the two strings usually
     * changes the hash.
     */
    public int hashCode() {
        int result = 17;
        
        result = 37 * result + ( getTaskrunid() == null ? 0 : this.getTaskrunid().hashCode() );
        result = 37 * result + ( getModuleinstanceid() == null ? 0 : this.getModuleinstanceid().hashCode() );
        return result;
    }   


}
