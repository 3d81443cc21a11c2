package nl.ixvodex.fews.castor;

/**
 * Class UsedStates.
 */
public class UsedStates implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.WarmStateKeyComplexType> _warmStateList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UsedStates() {
        super();
        this._warmStateList = new java.util.ArrayList<nl.ixvodex.fews.castor.WarmStateKeyComplexType>();
    } //-- nl.ixvodex.fews.castor.UsedStates()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWarmState.
     * 
     * @param vWarmState
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWarmState(
            final nl.ixvodex.fews.castor.WarmStateKeyComplexType vWarmState)
    throws java.lang.IndexOutOfBoundsException {
        this._warmStateList.add(vWarmState);
    }

    /**
     * Method getWarmState.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.WarmStateKeyComplexType at the given index
     */
    public nl.ixvodex.fews.castor.WarmStateKeyComplexType getWarmState(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._warmStateList.size()) {
            throw new IndexOutOfBoundsException("getWarmState: Index value '" + index + "' not in range [0.." + (this._warmStateList.size() - 1) + "]");
        }

        return this._warmStateList.get(index);
    }

    /**
     * Method getWarmState.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WarmStateKeyComplexType[] getWarmState(
    ) {
        nl.ixvodex.fews.castor.WarmStateKeyComplexType[] array = new nl.ixvodex.fews.castor.WarmStateKeyComplexType[0];
        return this._warmStateList.toArray(array);
    }

    /**
     * Method getWarmStateCount.
     * 
     * @return the size of this collection
     */
    public int getWarmStateCount(
    ) {
        return this._warmStateList.size();
    }

    /**
     * 
     * 
     * @param vWarmStateArray
     */
    public void setWarmState(
            final nl.ixvodex.fews.castor.WarmStateKeyComplexType[] vWarmStateArray) {
        //-- copy array
        _warmStateList.clear();

        for (int i = 0; i < vWarmStateArray.length; i++) {
                this._warmStateList.add(vWarmStateArray[i]);
        }
    }

}
