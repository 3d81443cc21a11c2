package nl.ixvodex.fews.castor;

/**
 * Class DeleteLocalDataStore.
 */
public class DeleteLocalDataStore implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _hasVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeleteLocalDataStore() {
        super();
    } //-- nl.ixvodex.fews.castor.DeleteLocalDataStore()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteVisible(
    ) {
        this._hasVisible= false;
    }

    /**
     * Returns the value of field 'visible'.
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible(
    ) {
        return this._visible;
    }

    /**
     * Method hasVisible.
     * 
     * @return true if at least one Visible has been added
     */
    public boolean hasVisible(
    ) {
        return this._hasVisible;
    }

    /**
     * Sets the value of field 'visible'.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(
            final boolean visible) {
        this._visible = visible;
        this._hasVisible = true;
    }

}
