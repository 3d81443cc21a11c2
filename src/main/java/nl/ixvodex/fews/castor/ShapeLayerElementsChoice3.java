package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsChoice3.
 */
public class ShapeLayerElementsChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fillColor;

    private java.lang.String _fillRgbColor;

    private java.lang.String _pointIconId;

    private boolean _pointSize;

    /**
     * keeps track of state for field: _pointSize
     */
    private boolean _has_pointSize;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsChoice3() {
        super();
    } //-- nl.ixvodex.fews.castor.ShapeLayerElementsChoice3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deletePointSize(
    ) {
        this._has_pointSize= false;
    }

    /**
     * Returns the value of field 'fillColor'.
     * 
     * @return the value of field 'FillColor'.
     */
    public java.lang.String getFillColor(
    ) {
        return this._fillColor;
    }

    /**
     * Returns the value of field 'fillRgbColor'.
     * 
     * @return the value of field 'FillRgbColor'.
     */
    public java.lang.String getFillRgbColor(
    ) {
        return this._fillRgbColor;
    }

    /**
     * Returns the value of field 'pointIconId'.
     * 
     * @return the value of field 'PointIconId'.
     */
    public java.lang.String getPointIconId(
    ) {
        return this._pointIconId;
    }

    /**
     * Returns the value of field 'pointSize'.
     * 
     * @return the value of field 'PointSize'.
     */
    public boolean getPointSize(
    ) {
        return this._pointSize;
    }

    /**
     * Method hasPointSize.
     * 
     * @return true if at least one PointSize has been added
     */
    public boolean hasPointSize(
    ) {
        return this._has_pointSize;
    }

    /**
     * Sets the value of field 'fillColor'.
     * 
     * @param fillColor the value of field 'fillColor'.
     */
    public void setFillColor(
            final java.lang.String fillColor) {
        this._fillColor = fillColor;
    }

    /**
     * Sets the value of field 'fillRgbColor'.
     * 
     * @param fillRgbColor the value of field 'fillRgbColor'.
     */
    public void setFillRgbColor(
            final java.lang.String fillRgbColor) {
        this._fillRgbColor = fillRgbColor;
    }

    /**
     * Sets the value of field 'pointIconId'.
     * 
     * @param pointIconId the value of field 'pointIconId'.
     */
    public void setPointIconId(
            final java.lang.String pointIconId) {
        this._pointIconId = pointIconId;
    }

    /**
     * Sets the value of field 'pointSize'.
     * 
     * @param pointSize the value of field 'pointSize'.
     */
    public void setPointSize(
            final boolean pointSize) {
        this._pointSize = pointSize;
        this._has_pointSize = true;
    }

}
