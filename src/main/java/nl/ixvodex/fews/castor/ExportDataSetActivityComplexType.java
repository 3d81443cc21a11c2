package nl.ixvodex.fews.castor;

/**
 * Class ExportDataSetActivityComplexType.
 * 
 * Bound through ExportDataSetActivityComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ExportDataSetActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _exportDataSetActivityComplexTypeChoice.
     */
    private ExportDataSetActivityComplexTypeChoice _exportDataSetActivityComplexTypeChoice;

    /**
     * Field _coldStateDataSetName.
     */
    private java.lang.String _coldStateDataSetName;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportDataSetActivityComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getColdStateDataSetName() {
        return this._coldStateDataSetName;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public ExportDataSetActivityComplexTypeChoice getExportDataSetActivityComplexTypeChoice() {
        return this._exportDataSetActivityComplexTypeChoice;
    }

    /**
     * The module instance id of the older schema, now held by the choice; null when the choice
     * holds a data set name instead.
     */
    public java.lang.String getModuleInstanceId() {
        return this._exportDataSetActivityComplexTypeChoice == null ? null : this._exportDataSetActivityComplexTypeChoice.getModuleInstanceId();
    }

    public void setColdStateDataSetName(final java.lang.String coldStateDataSetName) {
        this._coldStateDataSetName = coldStateDataSetName;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setExportDataSetActivityComplexTypeChoice(final ExportDataSetActivityComplexTypeChoice exportDataSetActivityComplexTypeChoice) {
        this._exportDataSetActivityComplexTypeChoice = exportDataSetActivityComplexTypeChoice;
    }

}
