package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesFilterNotComplexType.
 */
public class TimeSeriesFilterNotComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence _moduleInstanceIdPatternSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesFilterNotComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesFilterNotComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'moduleInstanceIdPatternSequence'.
     * 
     * @return the value of field 'ModuleInstanceIdPatternSequence'.
     */
    public nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence getModuleInstanceIdPatternSequence(
    ) {
        return this._moduleInstanceIdPatternSequence;
    }

    /**
     * Sets the value of field 'moduleInstanceIdPatternSequence'.
     * 
     * @param moduleInstanceIdPatternSequence the value of field 'moduleInstanceIdPatternSequence'.
     */
    public void setModuleInstanceIdPatternSequence(
            final nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence moduleInstanceIdPatternSequence) {
        this._moduleInstanceIdPatternSequence = moduleInstanceIdPatternSequence;
    }

}
