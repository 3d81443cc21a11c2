package nl.ixvodex.fews.castor;

/**
 * Class SynchComplexType.
 */
public class SynchComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _failoverPriority;

    /**
     * keeps track of state for field: _failoverPriority
     */
    private boolean _has_failoverPriority;

    private nl.ixvodex.fews.castor.types.FailoverType _failoverType;

    private nl.ixvodex.fews.castor.RemoteMCsComplexType _remoteMCs;

    private nl.ixvodex.fews.castor.MCSynchProfilesComplexType _synchProfiles;


      //----------------/
     //- Constructors -/
    //----------------/

    public SynchComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SynchComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteFailoverPriority(
    ) {
        this._has_failoverPriority= false;
    }

    /**
     * Returns the value of field 'failoverPriority'.
     * 
     * @return the value of field 'FailoverPriority'.
     */
    public int getFailoverPriority(
    ) {
        return this._failoverPriority;
    }

    /**
     * Returns the value of field 'failoverType'.
     * 
     * @return the value of field 'FailoverType'.
     */
    public nl.ixvodex.fews.castor.types.FailoverType getFailoverType(
    ) {
        return this._failoverType;
    }

    /**
     * Returns the value of field 'remoteMCs'.
     * 
     * @return the value of field 'RemoteMCs'.
     */
    public nl.ixvodex.fews.castor.RemoteMCsComplexType getRemoteMCs(
    ) {
        return this._remoteMCs;
    }

    /**
     * Returns the value of field 'synchProfiles'.
     * 
     * @return the value of field 'SynchProfiles'.
     */
    public nl.ixvodex.fews.castor.MCSynchProfilesComplexType getSynchProfiles(
    ) {
        return this._synchProfiles;
    }

    /**
     * Method hasFailoverPriority.
     * 
     * @return true if at least one FailoverPriority has been added
     */
    public boolean hasFailoverPriority(
    ) {
        return this._has_failoverPriority;
    }

    /**
     * Sets the value of field 'failoverPriority'.
     * 
     * @param failoverPriority the value of field 'failoverPriority'.
     */
    public void setFailoverPriority(
            final int failoverPriority) {
        this._failoverPriority = failoverPriority;
        this._has_failoverPriority = true;
    }

    /**
     * Sets the value of field 'failoverType'.
     * 
     * @param failoverType the value of field 'failoverType'.
     */
    public void setFailoverType(
            final nl.ixvodex.fews.castor.types.FailoverType failoverType) {
        this._failoverType = failoverType;
    }

    /**
     * Sets the value of field 'remoteMCs'.
     * 
     * @param remoteMCs the value of field 'remoteMCs'.
     */
    public void setRemoteMCs(
            final nl.ixvodex.fews.castor.RemoteMCsComplexType remoteMCs) {
        this._remoteMCs = remoteMCs;
    }

    /**
     * Sets the value of field 'synchProfiles'.
     * 
     * @param synchProfiles the value of field 'synchProfiles'.
     */
    public void setSynchProfiles(
            final nl.ixvodex.fews.castor.MCSynchProfilesComplexType synchProfiles) {
        this._synchProfiles = synchProfiles;
    }

}
