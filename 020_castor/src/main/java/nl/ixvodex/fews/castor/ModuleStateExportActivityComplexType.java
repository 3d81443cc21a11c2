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

}
