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

}
