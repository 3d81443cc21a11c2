package nl.ixvodex.fews.castor;

/**
 * Class MarkerElements.
 */
public class MarkerElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.MarkerElementsChoice _markerElementsChoice;

    private int _markerSize;

    /**
     * keeps track of state for field: _markerSize
     */
    private boolean _has_markerSize;


      //----------------/
     //- Constructors -/
    //----------------/

    public MarkerElements() {
        super();
    } //-- nl.ixvodex.fews.castor.MarkerElements()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMarkerSize(
    ) {
        this._has_markerSize= false;
    }

    /**
     * Returns the value of field 'markerElementsChoice'.
     * 
     * @return the value of field 'MarkerElementsChoice'.
     */
    public nl.ixvodex.fews.castor.MarkerElementsChoice getMarkerElementsChoice(
    ) {
        return this._markerElementsChoice;
    }

    /**
     * Returns the value of field 'markerSize'.
     * 
     * @return the value of field 'MarkerSize'.
     */
    public int getMarkerSize(
    ) {
        return this._markerSize;
    }

    /**
     * Method hasMarkerSize.
     * 
     * @return true if at least one MarkerSize has been added
     */
    public boolean hasMarkerSize(
    ) {
        return this._has_markerSize;
    }

    /**
     * Sets the value of field 'markerElementsChoice'.
     * 
     * @param markerElementsChoice the value of field 'markerElementsChoice'.
     */
    public void setMarkerElementsChoice(
            final nl.ixvodex.fews.castor.MarkerElementsChoice markerElementsChoice) {
        this._markerElementsChoice = markerElementsChoice;
    }

    /**
     * Sets the value of field 'markerSize'.
     * 
     * @param markerSize the value of field 'markerSize'.
     */
    public void setMarkerSize(
            final int markerSize) {
        this._markerSize = markerSize;
        this._has_markerSize = true;
    }

}
