/*
 * Value key made of a module instance id and a version string. equals and hashCode both read the
 * two fields through getters with null allowed, so two keys with the same pair are interchangeable
 * in hash-based collections.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ModuleinstanceconfigsId implements Serializable {

    private String moduleinstanceid;
    private String version;

    /**
     * Leaves both strings null; such a key equals any other all-null key and hashes to 37*37*17 =
     * 23273.
     */
    public ModuleinstanceconfigsId() {
    }

	
    public ModuleinstanceconfigsId(String moduleinstanceid, String version) {
        this.moduleinstanceid = moduleinstanceid;
        this.version = version;
    }
   

    public String getModuleinstanceid() {
        return this.moduleinstanceid;
    }
    
    public void setModuleinstanceid(String moduleinstanceid) {
        this.moduleinstanceid = moduleinstanceid;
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
		 if ( !(other instanceof ModuleinstanceconfigsId) ) return false;
		 ModuleinstanceconfigsId castOther = (ModuleinstanceconfigsId) other; 
		 
         // Each part matches when null on both sides or equal by String.equals; a null on one side
         // only makes the keys unequal.
         return ( (this.getModuleinstanceid()==castOther.getModuleinstanceid()) || ( this.getModuleinstanceid()!=null && castOther.getModuleinstanceid()!=null && this.getModuleinstanceid().equals(castOther.getModuleinstanceid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         // Changing either field with a setter after the key is put in a hash set or map changes
         // this hash, so lookups can then miss it.
         result = 37 * result + ( getModuleinstanceid() == null ? 0 : this.getModuleinstanceid().hashCode() );
         result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
         return result;
   }   


}
