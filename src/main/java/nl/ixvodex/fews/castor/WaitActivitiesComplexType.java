package nl.ixvodex.fews.castor;

/**
 * Class WaitActivitiesComplexType.
 */
public class WaitActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.WaitForFileCreationComplexType> _waitForFileCreationList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WaitActivitiesComplexType() {
        super();
        this._waitForFileCreationList = new java.util.ArrayList<nl.ixvodex.fews.castor.WaitForFileCreationComplexType>();
    } //-- nl.ixvodex.fews.castor.WaitActivitiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWaitForFileCreation.
     * 
     * @param vWaitForFileCreation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWaitForFileCreation(
            final nl.ixvodex.fews.castor.WaitForFileCreationComplexType vWaitForFileCreation)
    throws java.lang.IndexOutOfBoundsException {
        this._waitForFileCreationList.add(vWaitForFileCreation);
    }

    /**
     * Method getWaitForFileCreation.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.WaitForFileCreationComplexType at the given index
     */
    public nl.ixvodex.fews.castor.WaitForFileCreationComplexType getWaitForFileCreation(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._waitForFileCreationList.size()) {
            throw new IndexOutOfBoundsException("getWaitForFileCreation: Index value '" + index + "' not in range [0.." + (this._waitForFileCreationList.size() - 1) + "]");
        }

        return this._waitForFileCreationList.get(index);
    }

    /**
     * Method getWaitForFileCreation.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WaitForFileCreationComplexType[] getWaitForFileCreation(
    ) {
        nl.ixvodex.fews.castor.WaitForFileCreationComplexType[] array = new nl.ixvodex.fews.castor.WaitForFileCreationComplexType[0];
        return this._waitForFileCreationList.toArray(array);
    }

    /**
     * Method getWaitForFileCreationCount.
     * 
     * @return the size of this collection
     */
    public int getWaitForFileCreationCount(
    ) {
        return this._waitForFileCreationList.size();
    }

}
