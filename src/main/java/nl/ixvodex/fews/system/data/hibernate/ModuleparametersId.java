package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Two-string key made of a parameter id and a version, with equality and hash based only on those
 * two values so that equal pairs act as one key in hash collections.
 */
public class ModuleparametersId implements Serializable {

    private String moduleparameterid;
    private String version;

    public ModuleparametersId() {
    }

    public ModuleparametersId(String moduleparameterid, String version) {
        this.moduleparameterid = moduleparameterid;
        this.version = version;
    }

    public String getModuleparameterid() {
        return this.moduleparameterid;
    }

    public void setModuleparameterid(String moduleparameterid) {
        this.moduleparameterid = moduleparameterid;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Each field matches if both are the same reference, including both null, or both are non-null
     * and equal as strings. The version is compared as text, so "1.0" and "1.00" count as
     * different keys.
     */
    public boolean equals(Object other) {
        if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof ModuleparametersId) ) return false;
		 ModuleparametersId castOther = ( ModuleparametersId ) other; 
         
		 return ( (this.getModuleparameterid()==castOther.getModuleparameterid()) || ( this.getModuleparameterid()!=null && castOther.getModuleparameterid()!=null && this.getModuleparameterid().equals(castOther.getModuleparameterid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   
    }
    
    /**
     * Yields 37*(37*17 + h(moduleparameterid)) + h(version), with null adding 0 and int overflow
     * wrapping. It uses the same two fields as equals, so equal keys always hash alike; changing a
     * field after the key is stored in a hash set can leave it unreachable there.
     */
    public int hashCode() {
        int result = 17;
        
        result = 37 * result + ( getModuleparameterid() == null ? 0 : this.getModuleparameterid().hashCode() );
        result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
        return result;
    }   


}
