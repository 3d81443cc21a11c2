package nl.ixvodex.fews.castor;

/**
 * Class WftrCompareActivityComplexType.
 */
public class WftrCompareActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _compareFile;

    private java.lang.String _exportFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrCompareActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WftrCompareActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'compareFile'.
     * 
     * @return the value of field 'CompareFile'.
     */
    public java.lang.String getCompareFile(
    ) {
        return this._compareFile;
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
     * Sets the value of field 'compareFile'.
     * 
     * @param compareFile the value of field 'compareFile'.
     */
    public void setCompareFile(
            final java.lang.String compareFile) {
        this._compareFile = compareFile;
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
