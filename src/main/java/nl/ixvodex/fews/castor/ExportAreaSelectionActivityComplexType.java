package nl.ixvodex.fews.castor;

/**
 * Class ExportAreaSelectionActivityComplexType.
 */
public class ExportAreaSelectionActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _exportFile;

    private nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeSequence _exportAreaSelectionActivityComplexTypeSequence;

    private nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeChoice _exportAreaSelectionActivityComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportAreaSelectionActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'exportAreaSelectionActivityComplexTypeChoice'.
     * 
     * @return the value of field 'ExportAreaSelectionActivityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeChoice getExportAreaSelectionActivityComplexTypeChoice(
    ) {
        return this._exportAreaSelectionActivityComplexTypeChoice;
    }

    /**
     * Returns the value of field 'exportAreaSelectionActivityComplexTypeSequence'.
     * 
     * @return the value of field 'ExportAreaSelectionActivityComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeSequence getExportAreaSelectionActivityComplexTypeSequence(
    ) {
        return this._exportAreaSelectionActivityComplexTypeSequence;
    }

    /**
     * Returns the value of field 'exportFile'.
     * 
     * @return the value of field 'ExportFile'.
     */
    public java.lang.String getExportFile(
    ) {
        return this._exportFile;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'exportAreaSelectionActivityComplexTypeChoice'.
     * 
     * @param exportAreaSelectionActivityComplexTypeChoice the value of field 'exportAreaSelectionActivityComplexTypeChoice'.
     */
    public void setExportAreaSelectionActivityComplexTypeChoice(
            final nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeChoice exportAreaSelectionActivityComplexTypeChoice) {
        this._exportAreaSelectionActivityComplexTypeChoice = exportAreaSelectionActivityComplexTypeChoice;
    }

    /**
     * Sets the value of field 'exportAreaSelectionActivityComplexTypeSequence'.
     * 
     * @param exportAreaSelectionActivityComplexTypeSequence the value of field 'exportAreaSelectionActivityComplexTypeSequence'.
     */
    public void setExportAreaSelectionActivityComplexTypeSequence(
            final nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeSequence exportAreaSelectionActivityComplexTypeSequence) {
        this._exportAreaSelectionActivityComplexTypeSequence = exportAreaSelectionActivityComplexTypeSequence;
    }

    /**
     * Sets the value of field 'exportFile'.
     * 
     * @param exportFile the value of field 'exportFile'.
     */
    public void setExportFile(
            final java.lang.String exportFile) {
        this._exportFile = exportFile;
    }

}
