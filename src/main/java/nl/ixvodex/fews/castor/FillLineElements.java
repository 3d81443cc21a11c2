package nl.ixvodex.fews.castor;

/**
 * Class FillLineElements.
 */
public class FillLineElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _lineStyle;

    private double _lineWidth;

    /**
     * keeps track of state for field: _lineWidth
     */
    private boolean _hasLineWidth;


      //----------------/
     //- Constructors -/
    //----------------/

    public FillLineElements() {
        super();
    } //-- nl.ixvodex.fews.castor.FillLineElements()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteLineWidth(
    ) {
        this._hasLineWidth= false;
    }

    /**
     * Returns the value of field 'lineStyle'.
     * 
     * @return the value of field 'LineStyle'.
     */
    public java.lang.String getLineStyle(
    ) {
        return this._lineStyle;
    }

    /**
     * Returns the value of field 'lineWidth'.
     * 
     * @return the value of field 'LineWidth'.
     */
    public double getLineWidth(
    ) {
        return this._lineWidth;
    }

    /**
     * Method hasLineWidth.
     * 
     * @return true if at least one LineWidth has been added
     */
    public boolean hasLineWidth(
    ) {
        return this._hasLineWidth;
    }

    /**
     * Sets the value of field 'lineStyle'.
     * 
     * @param lineStyle the value of field 'lineStyle'.
     */
    public void setLineStyle(
            final java.lang.String lineStyle) {
        this._lineStyle = lineStyle;
    }

    /**
     * Sets the value of field 'lineWidth'.
     * 
     * @param lineWidth the value of field 'lineWidth'.
     */
    public void setLineWidth(
            final double lineWidth) {
        this._lineWidth = lineWidth;
        this._hasLineWidth = true;
    }

}
