/*
 * Value key made of a module instance id and a version string, with equals and hashCode over both
 * fields, so equal keys always hash the same. It has the same shape as ModuleinstanceconfigsId,
 * but the instanceof check means the two types never equal each other.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ModuleinstancedatasetsId implements Serializable {

    private String moduleinstanceid;
    private String version;

    public ModuleinstancedatasetsId() {
    }

	
    public ModuleinstancedatasetsId(String moduleinstanceid, String version) {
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
		 if ( !(other instanceof ModuleinstancedatasetsId) ) return false;
		 ModuleinstancedatasetsId castOther = (ModuleinstancedatasetsId) other; 
		 
         // Two null strings count as equal through ==; otherwise both must be non-null and equal
         // by String.equals.
         return ( (this.getModuleinstanceid()==castOther.getModuleinstanceid()) || ( this.getModuleinstanceid()!=null && castOther.getModuleinstanceid()!=null && this.getModuleinstanceid().equals(castOther.getModuleinstanceid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   }
   
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + ( getModuleinstanceid() == null ? 0 : this.getModuleinstanceid().hashCode() );
         // Example: a null moduleinstanceid and a null version give 629, then 37*629 = 23273.
         result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
         return result;
   }   


}
