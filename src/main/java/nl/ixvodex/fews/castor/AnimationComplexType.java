package nl.ixvodex.fews.castor;

/**
 * Class AnimationComplexType.
 */
public class AnimationComplexType extends nl.ixvodex.fews.castor.GridPlotComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ValueLabelsComplexType _valueLabels;

    private java.lang.String _textLabels;

    private java.lang.String _height;

    private int _width;

    /**
     * keeps track of state for field: _width
     */
    private boolean _hasWidth;

    private nl.ixvodex.fews.castor.GeoMapComplexType _geoMap;

    private nl.ixvodex.fews.castor.GridPlotComplexTypeChoice _gridPlotComplexTypeChoice;

    private java.lang.String _contourLinesColor;

    private int _movieFrameDurationMillis;

    /**
     * keeps track of state for field: _movieFrameDurationMillis
     */
    private boolean _hasMovieFrameDurationMillis;

    private nl.ixvodex.fews.castor.ArrowClassBreaksChoice _arrowClassBreaksChoice;

    private nl.ixvodex.fews.castor.GridPlotLegendChoice _gridPlotLegendChoice;

    private nl.ixvodex.fews.castor.FontComplexType _labelFont;

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.ComputeMapExtentToShowAllNonMissingTimeSeries _computeMapExtentToShowAllNonMissingTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnimationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AnimationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'arrowClassBreaksChoice'.
     * 
     * @return the value of field 'ArrowClassBreaksChoice'.
     */
    public nl.ixvodex.fews.castor.ArrowClassBreaksChoice getArrowClassBreaksChoice(
    ) {
        return this._arrowClassBreaksChoice;
    }

    /**
     * Returns the value of field 'computeMapExtentToShowAllNonMissingTimeSeries'.
     * 
     * @return the value of field 'ComputeMapExtentToShowAllNonMissingTimeSeries'.
     */
    public nl.ixvodex.fews.castor.ComputeMapExtentToShowAllNonMissingTimeSeries getComputeMapExtentToShowAllNonMissingTimeSeries(
    ) {
        return this._computeMapExtentToShowAllNonMissingTimeSeries;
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
     * Returns the value of field 'gridPlotComplexTypeChoice'.
     * 
     * @return the value of field 'GridPlotComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.GridPlotComplexTypeChoice getGridPlotComplexTypeChoice(
    ) {
        return this._gridPlotComplexTypeChoice;
    }

    /**
     * Returns the value of field 'gridPlotLegendChoice'.
     * 
     * @return the value of field 'GridPlotLegendChoice'.
     */
    public nl.ixvodex.fews.castor.GridPlotLegendChoice getGridPlotLegendChoice(
    ) {
        return this._gridPlotLegendChoice;
    }

    /**
     * Returns the value of field 'height'.
     * 
     * @return the value of field 'Height'.
     */
    public java.lang.String getHeight(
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
     * Returns the value of field 'labelFont'.
     * 
     * @return the value of field 'LabelFont'.
     */
    public nl.ixvodex.fews.castor.FontComplexType getLabelFont(
    ) {
        return this._labelFont;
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
     * Returns the value of field 'textLabels'.
     * 
     * @return the value of field 'TextLabels'.
     */
    public java.lang.String getTextLabels(
    ) {
        return this._textLabels;
    }

    /**
     * Returns the value of field 'valueLabels'.
     * 
     * @return the value of field 'ValueLabels'.
     */
    public nl.ixvodex.fews.castor.ValueLabelsComplexType getValueLabels(
    ) {
        return this._valueLabels;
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
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'arrowClassBreaksChoice'.
     * 
     * @param arrowClassBreaksChoice the value of field 'arrowClassBreaksChoice'.
     */
    public void setArrowClassBreaksChoice(
            final nl.ixvodex.fews.castor.ArrowClassBreaksChoice arrowClassBreaksChoice) {
        this._arrowClassBreaksChoice = arrowClassBreaksChoice;
    }

    /**
     * Sets the value of field 'computeMapExtentToShowAllNonMissingTimeSeries'.
     * 
     * @param computeMapExtentToShowAllNonMissingTimeSeries the value of field 'computeMapExtentToShowAllNonMissingTimeSeries'.
     */
    public void setComputeMapExtentToShowAllNonMissingTimeSeries(
            final nl.ixvodex.fews.castor.ComputeMapExtentToShowAllNonMissingTimeSeries computeMapExtentToShowAllNonMissingTimeSeries) {
        this._computeMapExtentToShowAllNonMissingTimeSeries = computeMapExtentToShowAllNonMissingTimeSeries;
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
     * Sets the value of field 'gridPlotComplexTypeChoice'.
     * 
     * @param gridPlotComplexTypeChoice the value of field 'gridPlotComplexTypeChoice'.
     */
    public void setGridPlotComplexTypeChoice(
            final nl.ixvodex.fews.castor.GridPlotComplexTypeChoice gridPlotComplexTypeChoice) {
        this._gridPlotComplexTypeChoice = gridPlotComplexTypeChoice;
    }

    /**
     * Sets the value of field 'gridPlotLegendChoice'.
     * 
     * @param gridPlotLegendChoice the value of field 'gridPlotLegendChoice'.
     */
    public void setGridPlotLegendChoice(
            final nl.ixvodex.fews.castor.GridPlotLegendChoice gridPlotLegendChoice) {
        this._gridPlotLegendChoice = gridPlotLegendChoice;
    }

    /**
     * Sets the value of field 'height'.
     * 
     * @param height the value of field 'height'.
     */
    public void setHeight(
            final java.lang.String height) {
        this._height = height;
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
     * Sets the value of field 'labelFont'.
     * 
     * @param labelFont the value of field 'labelFont'.
     */
    public void setLabelFont(
            final nl.ixvodex.fews.castor.FontComplexType labelFont) {
        this._labelFont = labelFont;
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
     * Sets the value of field 'textLabels'.
     * 
     * @param textLabels the value of field 'textLabels'.
     */
    public void setTextLabels(
            final java.lang.String textLabels) {
        this._textLabels = textLabels;
    }

    /**
     * Sets the value of field 'valueLabels'.
     * 
     * @param valueLabels the value of field 'valueLabels'.
     */
    public void setValueLabels(
            final nl.ixvodex.fews.castor.ValueLabelsComplexType valueLabels) {
        this._valueLabels = valueLabels;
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

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
