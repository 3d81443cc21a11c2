package nl.ixvodex.fews.castor;

/**
 * Class ScaleBarChoice.
 */
public class ScaleBarChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScaleBar _scaleBar;

    private boolean _scaleBarVisible;

    /**
     * keeps track of state for field: _scaleBarVisible
     */
    private boolean _has_scaleBarVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScaleBarChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ScaleBarChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteScaleBarVisible(
    ) {
        this._has_scaleBarVisible= false;
    }

    /**
     * Returns the value of field 'scaleBar'.
     * 
     * @return the value of field 'ScaleBar'.
     */
    public nl.ixvodex.fews.castor.ScaleBar getScaleBar(
    ) {
        return this._scaleBar;
    }

    /**
     * Returns the value of field 'scaleBarVisible'.
     * 
     * @return the value of field 'ScaleBarVisible'.
     */
    public boolean getScaleBarVisible(
    ) {
        return this._scaleBarVisible;
    }

    /**
     * Method hasScaleBarVisible.
     * 
     * @return true if at least one ScaleBarVisible has been added
     */
    public boolean hasScaleBarVisible(
    ) {
        return this._has_scaleBarVisible;
    }

    /**
     * Sets the value of field 'scaleBar'.
     * 
     * @param scaleBar the value of field 'scaleBar'.
     */
    public void setScaleBar(
            final nl.ixvodex.fews.castor.ScaleBar scaleBar) {
        this._scaleBar = scaleBar;
    }

    /**
     * Sets the value of field 'scaleBarVisible'.
     * 
     * @param scaleBarVisible the value of field 'scaleBarVisible'.
     */
    public void setScaleBarVisible(
            final boolean scaleBarVisible) {
        this._scaleBarVisible = scaleBarVisible;
        this._has_scaleBarVisible = true;
    }

}
