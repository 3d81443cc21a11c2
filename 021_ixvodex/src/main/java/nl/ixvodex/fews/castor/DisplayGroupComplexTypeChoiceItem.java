package nl.ixvodex.fews.castor;

/**
 * Class DisplayGroupComplexTypeChoiceItem.
 */
public class DisplayGroupComplexTypeChoiceItem
        implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _display
     */
    private nl.ixvodex.fews.castor.DisplayComplexType _display;

    /**
     * Field _singleLocationDisplays
     */
    private nl.ixvodex.fews.castor.DisplayComplexType _singleLocationDisplays;

    /**
     * Field _singleParentLocationDisplays
     */
    private nl.ixvodex.fews.castor.DisplayComplexType _singleParentLocationDisplays;

    /**
     * Field _displayGroup
     */
    private nl.ixvodex.fews.castor.DisplayGroupComplexType _displayGroup;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayGroupComplexTypeChoiceItem() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'display'.
     *
     * @return the value of field 'Display'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexType getDisplay() {
        // This is null until set. Each of the four fields is independent.
        return this._display;
    }

    /**
     * Returns the value of field 'displayGroup'.
     *
     * @return the value of field 'DisplayGroup'.
     */
    public nl.ixvodex.fews.castor.DisplayGroupComplexType getDisplayGroup() {
        return this._displayGroup;
    }

    /**
     * Returns the value of field 'singleLocationDisplays'.
     *
     * @return the value of field 'SingleLocationDisplays'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexType getSingleLocationDisplays() {
        // singleLocationDisplays and singleParentLocationDisplays use the same DisplayComplexType
        // as display. Only the field they sit in tells them apart.
        return this._singleLocationDisplays;
    }

    /**
     * Returns the value of field 'singleParentLocationDisplays'.
     *
     * @return the value of field 'SingleParentLocationDisplays'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexType getSingleParentLocationDisplays() {
        return this._singleParentLocationDisplays;
    }

    /**
     * Sets the value of field 'display'.
     *
     * @param display the value of field 'display'.
     */
    public void setDisplay(nl.ixvodex.fews.castor.DisplayComplexType display) {
        // Setting one field does not clear the other three, so more than one can be non-null at
        // once.
        this._display = display;
    }

    /**
     * Sets the value of field 'displayGroup'.
     *
     * @param displayGroup the value of field 'displayGroup'.
     */
    public void setDisplayGroup(nl.ixvodex.fews.castor.DisplayGroupComplexType displayGroup) {
        // This holds a whole DisplayGroupComplexType, whose own choice list can in turn lead to
        // further groups, so group content can nest.
        this._displayGroup = displayGroup;
    }

    /**
     * Sets the value of field 'singleLocationDisplays'.
     *
     * @param singleLocationDisplays the value of field
     * 'singleLocationDisplays'.
     */
    public void setSingleLocationDisplays(nl.ixvodex.fews.castor.DisplayComplexType singleLocationDisplays) {
        this._singleLocationDisplays = singleLocationDisplays;
    }

    /**
     * Sets the value of field 'singleParentLocationDisplays'.
     *
     * @param singleParentLocationDisplays the value of field
     * 'singleParentLocationDisplays'.
     */
    public void setSingleParentLocationDisplays(nl.ixvodex.fews.castor.DisplayComplexType singleParentLocationDisplays) {
        this._singleParentLocationDisplays = singleParentLocationDisplays;
    }


}
