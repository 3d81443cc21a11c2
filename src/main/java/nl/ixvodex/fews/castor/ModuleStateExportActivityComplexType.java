package nl.ixvodex.fews.castor;

/**
 * Class ModuleStateExportActivityComplexType.
 */
public class ModuleStateExportActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ModuleInstanceIdsChoice _moduleInstanceIdsChoice;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativeViewPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleStateExportActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'moduleInstanceIdsChoice'.
     * 
     * @return the value of field 'ModuleInstanceIdsChoice'.
     */
    public nl.ixvodex.fews.castor.ModuleInstanceIdsChoice getModuleInstanceIdsChoice(
    ) {
        return this._moduleInstanceIdsChoice;
    }

    /**
     * Returns the value of field 'relativeViewPeriod'.
     * 
     * @return the value of field 'RelativeViewPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeViewPeriod(
    ) {
        return this._relativeViewPeriod;
    }

    /**
     * Sets the value of field 'moduleInstanceIdsChoice'.
     * 
     * @param moduleInstanceIdsChoice the value of field 'moduleInstanceIdsChoice'.
     */
    public void setModuleInstanceIdsChoice(
            final nl.ixvodex.fews.castor.ModuleInstanceIdsChoice moduleInstanceIdsChoice) {
        this._moduleInstanceIdsChoice = moduleInstanceIdsChoice;
    }

    /**
     * Sets the value of field 'relativeViewPeriod'.
     * 
     * @param relativeViewPeriod the value of field 'relativeViewPeriod'.
     */
    public void setRelativeViewPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    }

}
