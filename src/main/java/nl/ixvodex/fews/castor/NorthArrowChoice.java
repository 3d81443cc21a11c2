package nl.ixvodex.fews.castor;

/**
 * Class NorthArrowChoice.
 */
public class NorthArrowChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NorthArrow _northArrow;

    private boolean _northArrowVisible;

    /**
     * keeps track of state for field: _northArrowVisible
     */
    private boolean _has_northArrowVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public NorthArrowChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.NorthArrowChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteNorthArrowVisible(
    ) {
        this._has_northArrowVisible= false;
    }

    /**
     * Returns the value of field 'northArrow'.
     * 
     * @return the value of field 'NorthArrow'.
     */
    public nl.ixvodex.fews.castor.NorthArrow getNorthArrow(
    ) {
        return this._northArrow;
    }

    /**
     * Returns the value of field 'northArrowVisible'.
     * 
     * @return the value of field 'NorthArrowVisible'.
     */
    public boolean getNorthArrowVisible(
    ) {
        return this._northArrowVisible;
    }

    /**
     * Method hasNorthArrowVisible.
     * 
     * @return true if at least one NorthArrowVisible has been added
     */
    public boolean hasNorthArrowVisible(
    ) {
        return this._has_northArrowVisible;
    }

    /**
     * Sets the value of field 'northArrow'.
     * 
     * @param northArrow the value of field 'northArrow'.
     */
    public void setNorthArrow(
            final nl.ixvodex.fews.castor.NorthArrow northArrow) {
        this._northArrow = northArrow;
    }

    /**
     * Sets the value of field 'northArrowVisible'.
     * 
     * @param northArrowVisible the value of field 'northArrowVisible'.
     */
    public void setNorthArrowVisible(
            final boolean northArrowVisible) {
        this._northArrowVisible = northArrowVisible;
        this._has_northArrowVisible = true;
    }

}
