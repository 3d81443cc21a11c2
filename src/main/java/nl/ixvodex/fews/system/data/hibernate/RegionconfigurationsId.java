/*
 * Key pairing a config type id with a version string, compared and hashed only on those two values
 * so that equal pairs act as the same key in hash sets and maps.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class RegionconfigurationsId implements Serializable {

    private String configtypeid;
    private String version;

    public RegionconfigurationsId() {
    }

    public RegionconfigurationsId(String configtypeid, String version) {
        this.configtypeid = configtypeid;
        this.version = version;
    }

    public String getConfigtypeid() {
        return this.configtypeid;
    }

    public void setConfigtypeid(String configtypeid) {
        this.configtypeid = configtypeid;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * A field matches when both references are identical, which covers both null, or both are
     * non-null and String.equals holds. Versions compare as text, so "2" and "2.0" are different
     * keys.
     */
    public boolean equals(Object other) {
        if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof RegionconfigurationsId) ) return false;
		 RegionconfigurationsId castOther = ( RegionconfigurationsId ) other; 
         
		 return ( (this.getConfigtypeid()==castOther.getConfigtypeid()) || ( this.getConfigtypeid()!=null && castOther.getConfigtypeid()!=null && this.getConfigtypeid().equals(castOther.getConfigtypeid()) ) )
 && ( (this.getVersion()==castOther.getVersion()) || ( this.getVersion()!=null && castOther.getVersion()!=null && this.getVersion().equals(castOther.getVersion()) ) );
   
    }
    
    /**
     * Returns 37*(37*17 + h(configtypeid)) + h(version), where a null field adds 0; with both null
     * that gives 23273. Updating a field after the key sits in a hash collection changes its hash
     * and can make it unfindable.
     */
    public int hashCode() {
        int result = 17;
        
        result = 37 * result + ( getConfigtypeid() == null ? 0 : this.getConfigtypeid().hashCode() );
        result = 37 * result + ( getVersion() == null ? 0 : this.getVersion().hashCode() );
        return result;
    }   


}
