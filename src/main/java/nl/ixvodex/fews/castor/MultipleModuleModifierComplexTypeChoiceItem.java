package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleModifierComplexTypeChoiceItem.
 */
public class MultipleModuleModifierComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexType _numberParameter;

    private nl.ixvodex.fews.castor.MultipleModuleSingleTableRowParameterComplexType _singleTableRowParameter;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleModifierComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'numberParameter'.
     * 
     * @return the value of field 'NumberParameter'.
     */
    public nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexType getNumberParameter(
    ) {
        return this._numberParameter;
    }

    /**
     * Returns the value of field 'singleTableRowParameter'.
     * 
     * @return the value of field 'SingleTableRowParameter'.
     */
    public nl.ixvodex.fews.castor.MultipleModuleSingleTableRowParameterComplexType getSingleTableRowParameter(
    ) {
        return this._singleTableRowParameter;
    }

    /**
     * Sets the value of field 'numberParameter'.
     * 
     * @param numberParameter the value of field 'numberParameter'.
     */
    public void setNumberParameter(
            final nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexType numberParameter) {
        this._numberParameter = numberParameter;
    }

    /**
     * Sets the value of field 'singleTableRowParameter'.
     * 
     * @param singleTableRowParameter the value of field 'singleTableRowParameter'.
     */
    public void setSingleTableRowParameter(
            final nl.ixvodex.fews.castor.MultipleModuleSingleTableRowParameterComplexType singleTableRowParameter) {
        this._singleTableRowParameter = singleTableRowParameter;
    }

}
