package nl.ixvodex.fews.castor;

/**
 * Class CompoundModifierComplexType.
 */
public class CompoundModifierComplexType extends nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private java.util.ArrayList _sliderList;

    private nl.ixvodex.fews.castor.OneDateModifierDatesGroup _oneDateModifierDatesGroup;

    private boolean _useLocationLongName;

    /**
     * keeps track of state for field: _useLocationLongName
     */
    private boolean _hasUseLocationLongName;


      //----------------/
     //- Constructors -/
    //----------------/

    public CompoundModifierComplexType() {
        super();
        this._sliderList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CompoundModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSlider.
     * 
     * @param vSlider
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSlider(
            final nl.ixvodex.fews.castor.SliderComplexType vSlider)
    throws java.lang.IndexOutOfBoundsException {
        this._sliderList.add(vSlider);
    }

    /**
     */
    public void deleteUseLocationLongName(
    ) {
        this._hasUseLocationLongName= false;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'oneDateModifierDatesGroup'.
     * 
     * @return the value of field 'OneDateModifierDatesGroup'.
     */
    public nl.ixvodex.fews.castor.OneDateModifierDatesGroup getOneDateModifierDatesGroup(
    ) {
        return this._oneDateModifierDatesGroup;
    }

    /**
     * Method getSlider.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.SliderComplexType at the given index
     */
    public nl.ixvodex.fews.castor.SliderComplexType getSlider(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._sliderList.size()) {
            throw new IndexOutOfBoundsException("getSlider: Index value '" + index + "' not in range [0.." + (this._sliderList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.SliderComplexType) _sliderList.get(index);
    }

    /**
     * Method getSlider.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SliderComplexType[] getSlider(
    ) {
        nl.ixvodex.fews.castor.SliderComplexType[] array = new nl.ixvodex.fews.castor.SliderComplexType[0];
        return (nl.ixvodex.fews.castor.SliderComplexType[]) this._sliderList.toArray(array);
    }

    /**
     * Method getSliderCount.
     * 
     * @return the size of this collection
     */
    public int getSliderCount(
    ) {
        return this._sliderList.size();
    }

    /**
     * Returns the value of field 'useLocationLongName'.
     * 
     * @return the value of field 'UseLocationLongName'.
     */
    public boolean getUseLocationLongName(
    ) {
        return this._useLocationLongName;
    }

    /**
     * Method hasUseLocationLongName.
     * 
     * @return true if at least one UseLocationLongName has been added
     */
    public boolean hasUseLocationLongName(
    ) {
        return this._hasUseLocationLongName;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'oneDateModifierDatesGroup'.
     * 
     * @param oneDateModifierDatesGroup the value of field 'oneDateModifierDatesGroup'.
     */
    public void setOneDateModifierDatesGroup(
            final nl.ixvodex.fews.castor.OneDateModifierDatesGroup oneDateModifierDatesGroup) {
        this._oneDateModifierDatesGroup = oneDateModifierDatesGroup;
    }

    /**
     * Sets the value of field 'useLocationLongName'.
     * 
     * @param useLocationLongName the value of field 'useLocationLongName'.
     */
    public void setUseLocationLongName(
            final boolean useLocationLongName) {
        this._useLocationLongName = useLocationLongName;
        this._hasUseLocationLongName = true;
    }

}
