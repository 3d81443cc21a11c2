package nl.ixvodex.fews.castor;

/**
 * Class ImportShapeFileActivityComplexType.
 */
public class ImportShapeFileActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileDateTimePattern;

    private java.lang.String _geoDatum;

    private java.lang.String _shapeFileImportDir;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportShapeFileActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportShapeFileActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fileDateTimePattern'.
     * 
     * @return the value of field 'FileDateTimePattern'.
     */
    public java.lang.String getFileDateTimePattern(
    ) {
        return this._fileDateTimePattern;
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'shapeFileImportDir'.
     * 
     * @return the value of field 'ShapeFileImportDir'.
     */
    public java.lang.String getShapeFileImportDir(
    ) {
        return this._shapeFileImportDir;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

    /**
     * Sets the value of field 'fileDateTimePattern'.
     * 
     * @param fileDateTimePattern the value of field
     * 'fileDateTimePattern'.
     */
    public void setFileDateTimePattern(
            final java.lang.String fileDateTimePattern) {
        this._fileDateTimePattern = fileDateTimePattern;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'shapeFileImportDir'.
     * 
     * @param shapeFileImportDir the value of field
     * 'shapeFileImportDir'.
     */
    public void setShapeFileImportDir(
            final java.lang.String shapeFileImportDir) {
        this._shapeFileImportDir = shapeFileImportDir;
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

}
