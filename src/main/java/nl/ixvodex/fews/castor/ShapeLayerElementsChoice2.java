package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsChoice2.
 */
public class ShapeLayerElementsChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fillColor;

    private java.lang.String _fillRgbColor;

    private java.lang.String _lineColor;

    private java.lang.String _lineRgbColor;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.ShapeLayerElementsChoice2()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'lineColor'.
     * 
     * @return the value of field 'LineColor'.
     */
    public java.lang.String getLineColor(
    ) {
        return this._lineColor;
    }

    /**
     * Returns the value of field 'lineRgbColor'.
     * 
     * @return the value of field 'LineRgbColor'.
     */
    public java.lang.String getLineRgbColor(
    ) {
        return this._lineRgbColor;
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
     * Sets the value of field 'lineColor'.
     * 
     * @param lineColor the value of field 'lineColor'.
     */
    public void setLineColor(
            final java.lang.String lineColor) {
        this._lineColor = lineColor;
    }

    /**
     * Sets the value of field 'lineRgbColor'.
     * 
     * @param lineRgbColor the value of field 'lineRgbColor'.
     */
    public void setLineRgbColor(
            final java.lang.String lineRgbColor) {
        this._lineRgbColor = lineRgbColor;
    }

}
