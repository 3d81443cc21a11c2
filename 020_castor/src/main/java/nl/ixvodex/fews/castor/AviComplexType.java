package nl.ixvodex.fews.castor;

/**
 * Class AviComplexType.
 */
public class AviComplexType extends nl.ixvodex.fews.castor.GridPlotComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeoMapComplexType _geoMap;

    private java.lang.String _contourLinesColor;

    private nl.ixvodex.fews.castor.ClassBreaksComplexType _classBreaks;

    private int _width;

    private int _height;

    private int _movieFrameDurationMillis;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public AviComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AviComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'classBreaks'.
     * 
     * @return the value of field 'ClassBreaks'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexType getClassBreaks(
    ) {
        return this._classBreaks;
    }

    /**
     * Returns the value of field 'contourLinesColor'.
     * 
     * @return the value of field 'ContourLinesColor'.
     */
    public java.lang.String getContourLinesColor(
    ) {
        return this._contourLinesColor;
    }

    /**
     * Returns the value of field 'geoMap'.
     * 
     * @return the value of field 'GeoMap'.
     */
    public nl.ixvodex.fews.castor.GeoMapComplexType getGeoMap(
    ) {
        return this._geoMap;
    }

    /**
     * Returns the value of field 'height'.
     * 
     * @return the value of field 'Height'.
     */
    public int getHeight(
    ) {
        return this._height;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'movieFrameDurationMillis'.
     * 
     * @return the value of field 'MovieFrameDurationMillis'.
     */
    public int getMovieFrameDurationMillis(
    ) {
        return this._movieFrameDurationMillis;
    }

    /**
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public int getWidth(
    ) {
        return this._width;
    }

}
