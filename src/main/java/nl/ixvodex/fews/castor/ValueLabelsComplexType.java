package nl.ixvodex.fews.castor;

/**
 * Class ValueLabelsComplexType.
 */
public class ValueLabelsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _showUnits;

    /**
     * keeps track of state for field: _showUnits
     */
    private boolean _has_showUnits;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValueLabelsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ValueLabelsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteShowUnits(
    ) {
        this._has_showUnits= false;
    }

    /**
     * Returns the value of field 'showUnits'.
     * 
     * @return the value of field 'ShowUnits'.
     */
    public boolean getShowUnits(
    ) {
        return this._showUnits;
    }

    /**
     * Method hasShowUnits.
     * 
     * @return true if at least one ShowUnits has been added
     */
    public boolean hasShowUnits(
    ) {
        return this._has_showUnits;
    }

    /**
     * Sets the value of field 'showUnits'.
     * 
     * @param showUnits the value of field 'showUnits'.
     */
    public void setShowUnits(
            final boolean showUnits) {
        this._showUnits = showUnits;
        this._has_showUnits = true;
    }

}
