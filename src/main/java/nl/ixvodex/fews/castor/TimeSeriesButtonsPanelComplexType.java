package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesButtonsPanelComplexType.
 */
public class TimeSeriesButtonsPanelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ButtonComplexType> _buttonList;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesButtonsPanelComplexType() {
        super();
        this._buttonList = new java.util.ArrayList<nl.ixvodex.fews.castor.ButtonComplexType>();
    } //-- nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addButton.
     * 
     * @param vButton
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addButton(
            final nl.ixvodex.fews.castor.ButtonComplexType vButton)
    throws java.lang.IndexOutOfBoundsException {
        this._buttonList.add(vButton);
    }

    /**
     * Method getButton.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ButtonComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ButtonComplexType getButton(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._buttonList.size()) {
            throw new IndexOutOfBoundsException("getButton: Index value '" + index + "' not in range [0.." + (this._buttonList.size() - 1) + "]");
        }

        return this._buttonList.get(index);
    }

    /**
     * Method getButton.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ButtonComplexType[] getButton(
    ) {
        nl.ixvodex.fews.castor.ButtonComplexType[] array = new nl.ixvodex.fews.castor.ButtonComplexType[0];
        return this._buttonList.toArray(array);
    }

    /**
     * Method getButtonCount.
     * 
     * @return the size of this collection
     */
    public int getButtonCount(
    ) {
        return this._buttonList.size();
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
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

}
