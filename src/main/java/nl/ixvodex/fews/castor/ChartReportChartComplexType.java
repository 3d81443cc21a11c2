package nl.ixvodex.fews.castor;

/**
 * Class ChartReportChartComplexType.
 */
public class ChartReportChartComplexType extends nl.ixvodex.fews.castor.ChartComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileName;

    private java.lang.String _fileFormat;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartReportChartComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ChartReportChartComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fileFormat'.
     * 
     * @return the value of field 'FileFormat'.
     */
    public java.lang.String getFileFormat(
    ) {
        return this._fileFormat;
    }

    /**
     * Returns the value of field 'fileName'.
     * 
     * @return the value of field 'FileName'.
     */
    public java.lang.String getFileName(
    ) {
        return this._fileName;
    }

    /**
     * Sets the value of field 'fileFormat'.
     * 
     * @param fileFormat the value of field 'fileFormat'.
     */
    public void setFileFormat(
            final java.lang.String fileFormat) {
        this._fileFormat = fileFormat;
    }

    /**
     * Sets the value of field 'fileName'.
     * 
     * @param fileName the value of field 'fileName'.
     */
    public void setFileName(
            final java.lang.String fileName) {
        this._fileName = fileName;
    }

}
