package nl.ixvodex.fews.castor;

/**
 * Class ModifiersGroupChoice.
 */
public class ModifiersGroupChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _hideModifiersButton;

    /**
     * keeps track of state for field: _hideModifiersButton
     */
    private boolean _has_hideModifiersButton;

    private boolean _modifiersIconVisible;

    /**
     * keeps track of state for field: _modifiersIconVisible
     */
    private boolean _has_modifiersIconVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifiersGroupChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ModifiersGroupChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteHideModifiersButton(
    ) {
        this._has_hideModifiersButton= false;
    }

    /**
     */
    public void deleteModifiersIconVisible(
    ) {
        this._has_modifiersIconVisible= false;
    }

    /**
     * Returns the value of field 'hideModifiersButton'.
     * 
     * @return the value of field 'HideModifiersButton'.
     */
    public boolean getHideModifiersButton(
    ) {
        return this._hideModifiersButton;
    }

    /**
     * Returns the value of field 'modifiersIconVisible'.
     * 
     * @return the value of field 'ModifiersIconVisible'.
     */
    public boolean getModifiersIconVisible(
    ) {
        return this._modifiersIconVisible;
    }

    /**
     * Method hasHideModifiersButton.
     * 
     * @return true if at least one HideModifiersButton has been added
     */
    public boolean hasHideModifiersButton(
    ) {
        return this._has_hideModifiersButton;
    }

    /**
     * Method hasModifiersIconVisible.
     * 
     * @return true if at least one ModifiersIconVisible has been added
     */
    public boolean hasModifiersIconVisible(
    ) {
        return this._has_modifiersIconVisible;
    }

    /**
     * Sets the value of field 'hideModifiersButton'.
     * 
     * @param hideModifiersButton the value of field 'hideModifiersButton'.
     */
    public void setHideModifiersButton(
            final boolean hideModifiersButton) {
        this._hideModifiersButton = hideModifiersButton;
        this._has_hideModifiersButton = true;
    }

    /**
     * Sets the value of field 'modifiersIconVisible'.
     * 
     * @param modifiersIconVisible the value of field 'modifiersIconVisible'.
     */
    public void setModifiersIconVisible(
            final boolean modifiersIconVisible) {
        this._modifiersIconVisible = modifiersIconVisible;
        this._has_modifiersIconVisible = true;
    }

}
