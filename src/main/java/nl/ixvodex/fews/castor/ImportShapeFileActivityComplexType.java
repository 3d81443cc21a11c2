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

}
