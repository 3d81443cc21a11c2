package nl.ixvodex.fews.castor;

/**
 * Class ThresholdDisplayConfigComplexType.
 */
public class ThresholdDisplayConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType> _thresholdDisplayOptionsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdDisplayConfigComplexType() {
        super();
        this._thresholdDisplayOptionsList = new java.util.ArrayList<nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdDisplayConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addThresholdDisplayOptions.
     * 
     * @param vThresholdDisplayOptions
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdDisplayOptions(
            final nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType vThresholdDisplayOptions)
    throws java.lang.IndexOutOfBoundsException {
        this._thresholdDisplayOptionsList.add(vThresholdDisplayOptions);
    }

    /**
     * Method getThresholdDisplayOptions.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType getThresholdDisplayOptions(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._thresholdDisplayOptionsList.size()) {
            throw new IndexOutOfBoundsException("getThresholdDisplayOptions: Index value '" + index + "' not in range [0.." + (this._thresholdDisplayOptionsList.size() - 1) + "]");
        }

        return this._thresholdDisplayOptionsList.get(index);
    }

    /**
     * Method getThresholdDisplayOptions.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType[] getThresholdDisplayOptions(
    ) {
        nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType[] array = new nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType[0];
        return this._thresholdDisplayOptionsList.toArray(array);
    }

    /**
     * Method getThresholdDisplayOptionsCount.
     * 
     * @return the size of this collection
     */
    public int getThresholdDisplayOptionsCount(
    ) {
        return this._thresholdDisplayOptionsList.size();
    }

}
