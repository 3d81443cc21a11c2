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

    /**
     * keeps track of state for field: _width
     */
    private boolean _hasWidth;

    private int _height;

    /**
     * keeps track of state for field: _height
     */
    private boolean _hasHeight;

    private int _movieFrameDurationMillis;

    /**
     * keeps track of state for field: _movieFrameDurationMillis
     */
    private boolean _hasMovieFrameDurationMillis;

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
     */
    public void deleteHeight(
    ) {
        this._hasHeight= false;
    }

    /**
     */
    public void deleteMovieFrameDurationMillis(
    ) {
        this._hasMovieFrameDurationMillis= false;
    }

    /**
     */
    public void deleteWidth(
    ) {
        this._hasWidth= false;
    }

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

    /**
     * Method hasHeight.
     * 
     * @return true if at least one Height has been added
     */
    public boolean hasHeight(
    ) {
        return this._hasHeight;
    }

    /**
     * Method hasMovieFrameDurationMillis.
     * 
     * @return true if at least one MovieFrameDurationMillis has been added
     */
    public boolean hasMovieFrameDurationMillis(
    ) {
        return this._hasMovieFrameDurationMillis;
    }

    /**
     * Method hasWidth.
     * 
     * @return true if at least one Width has been added
     */
    public boolean hasWidth(
    ) {
        return this._hasWidth;
    }

    /**
     * Sets the value of field 'classBreaks'.
     * 
     * @param classBreaks the value of field 'classBreaks'.
     */
    public void setClassBreaks(
            final nl.ixvodex.fews.castor.ClassBreaksComplexType classBreaks) {
        this._classBreaks = classBreaks;
    }

    /**
     * Sets the value of field 'contourLinesColor'.
     * 
     * @param contourLinesColor the value of field 'contourLinesColor'.
     */
    public void setContourLinesColor(
            final java.lang.String contourLinesColor) {
        this._contourLinesColor = contourLinesColor;
    }

    /**
     * Sets the value of field 'geoMap'.
     * 
     * @param geoMap the value of field 'geoMap'.
     */
    public void setGeoMap(
            final nl.ixvodex.fews.castor.GeoMapComplexType geoMap) {
        this._geoMap = geoMap;
    }

    /**
     * Sets the value of field 'height'.
     * 
     * @param height the value of field 'height'.
     */
    public void setHeight(
            final int height) {
        this._height = height;
        this._hasHeight = true;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'movieFrameDurationMillis'.
     * 
     * @param movieFrameDurationMillis the value of field 'movieFrameDurationMillis'.
     */
    public void setMovieFrameDurationMillis(
            final int movieFrameDurationMillis) {
        this._movieFrameDurationMillis = movieFrameDurationMillis;
        this._hasMovieFrameDurationMillis = true;
    }

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(
            final int width) {
        this._width = width;
        this._hasWidth = true;
    }

}
