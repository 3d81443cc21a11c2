package nl.ixvodex.fews.castor;

/**
 * Class MarkerElementsChoice.
 */
public class MarkerElementsChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType _markerStyle;

    private java.lang.String _markerText;


      //----------------/
     //- Constructors -/
    //----------------/

    public MarkerElementsChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.MarkerElementsChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'markerStyle'.
     * 
     * @return the value of field 'MarkerStyle'.
     */
    public nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType getMarkerStyle(
    ) {
        return this._markerStyle;
    }

    /**
     * Returns the value of field 'markerText'.
     * 
     * @return the value of field 'MarkerText'.
     */
    public java.lang.String getMarkerText(
    ) {
        return this._markerText;
    }

    /**
     * Sets the value of field 'markerStyle'.
     * 
     * @param markerStyle the value of field 'markerStyle'.
     */
    public void setMarkerStyle(
            final nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType markerStyle) {
        this._markerStyle = markerStyle;
    }

    /**
     * Sets the value of field 'markerText'.
     * 
     * @param markerText the value of field 'markerText'.
     */
    public void setMarkerText(
            final java.lang.String markerText) {
        this._markerText = markerText;
    }

}
