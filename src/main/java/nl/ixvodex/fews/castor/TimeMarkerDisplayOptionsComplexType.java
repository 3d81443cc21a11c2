package nl.ixvodex.fews.castor;

/**
 * Class TimeMarkerDisplayOptionsComplexType.
 */
public class TimeMarkerDisplayOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _color;

    private java.lang.String _label;

    private java.lang.String _lineStyle;

    private java.lang.String _marker;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeMarkerDisplayOptionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public java.lang.String getColor(
    ) {
        return this._color;
    }

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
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
     * Returns the value of field 'marker'.
     * 
     * @return the value of field 'Marker'.
     */
    public java.lang.String getMarker(
    ) {
        return this._marker;
    }

    /**
     * Sets the value of field 'color'.
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(
            final java.lang.String color) {
        this._color = color;
    }

    /**
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final java.lang.String label) {
        this._label = label;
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
     * Sets the value of field 'marker'.
     * 
     * @param marker the value of field 'marker'.
     */
    public void setMarker(
            final java.lang.String marker) {
        this._marker = marker;
    }

}
