package nl.ixvodex.fews.castor;

/**
 * Class UnexpectedColdStateUsedComplexType.
 */
public class UnexpectedColdStateUsedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _moduleInstanceId;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _stateSearchRelativePeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public UnexpectedColdStateUsedComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'moduleInstanceId'.
     * 
     * @return the value of field 'ModuleInstanceId'.
     */
    public java.lang.String getModuleInstanceId(
    ) {
        return this._moduleInstanceId;
    }

    /**
     * Returns the value of field 'stateSearchRelativePeriod'.
     * 
     * @return the value of field 'StateSearchRelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getStateSearchRelativePeriod(
    ) {
        return this._stateSearchRelativePeriod;
    }

    /**
     * Sets the value of field 'moduleInstanceId'.
     * 
     * @param moduleInstanceId the value of field 'moduleInstanceId'.
     */
    public void setModuleInstanceId(
            final java.lang.String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

    /**
     * Sets the value of field 'stateSearchRelativePeriod'.
     * 
     * @param stateSearchRelativePeriod the value of field 'stateSearchRelativePeriod'.
     */
    public void setStateSearchRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType stateSearchRelativePeriod) {
        this._stateSearchRelativePeriod = stateSearchRelativePeriod;
    }

}
