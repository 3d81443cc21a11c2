package nl.ixvodex.fews.castor;

/**
 * Class InteractiveExportFormatComplexTypeChoice.
 */
public class InteractiveExportFormatComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _exportType;

    private nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoiceSequence _interactiveExportFormatComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public InteractiveExportFormatComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'exportType'.
     * 
     * @return the value of field 'ExportType'.
     */
    public java.lang.String getExportType(
    ) {
        return this._exportType;
    }

    /**
     * Returns the value of field 'interactiveExportFormatComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'InteractiveExportFormatComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoiceSequence getInteractiveExportFormatComplexTypeChoiceSequence(
    ) {
        return this._interactiveExportFormatComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'exportType'.
     * 
     * @param exportType the value of field 'exportType'.
     */
    public void setExportType(
            final java.lang.String exportType) {
        this._exportType = exportType;
    }

    /**
     * Sets the value of field 'interactiveExportFormatComplexTypeChoiceSequence'.
     * 
     * @param interactiveExportFormatComplexTypeChoiceSequence the value of field 'interactiveExportFormatComplexTypeChoiceSequence'.
     */
    public void setInteractiveExportFormatComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoiceSequence interactiveExportFormatComplexTypeChoiceSequence) {
        this._interactiveExportFormatComplexTypeChoiceSequence = interactiveExportFormatComplexTypeChoiceSequence;
    }

}
