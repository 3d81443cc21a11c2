package nl.ixvodex.fews.castor;

/**
 * Class UsedModuleInstanceRuns.
 */
public class UsedModuleInstanceRuns implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType> _moduleInstanceRunList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UsedModuleInstanceRuns() {
        super();
        this._moduleInstanceRunList = new java.util.ArrayList<nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType>();
    } //-- nl.ixvodex.fews.castor.UsedModuleInstanceRuns()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModuleInstanceRun.
     * 
     * @param vModuleInstanceRun
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceRun(
            final nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType vModuleInstanceRun)
    throws java.lang.IndexOutOfBoundsException {
        this._moduleInstanceRunList.add(vModuleInstanceRun);
    }

    /**
     * Method getModuleInstanceRun.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType getModuleInstanceRun(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._moduleInstanceRunList.size()) {
            throw new IndexOutOfBoundsException("getModuleInstanceRun: Index value '" + index + "' not in range [0.." + (this._moduleInstanceRunList.size() - 1) + "]");
        }

        return this._moduleInstanceRunList.get(index);
    }

    /**
     * Method getModuleInstanceRun.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType[] getModuleInstanceRun(
    ) {
        nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType[] array = new nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType[0];
        return this._moduleInstanceRunList.toArray(array);
    }

    /**
     * Method getModuleInstanceRunCount.
     * 
     * @return the size of this collection
     */
    public int getModuleInstanceRunCount(
    ) {
        return this._moduleInstanceRunList.size();
    }

    /**
     * 
     * 
     * @param vModuleInstanceRunArray
     */
    public void setModuleInstanceRun(
            final nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType[] vModuleInstanceRunArray) {
        //-- copy array
        _moduleInstanceRunList.clear();

        for (int i = 0; i < vModuleInstanceRunArray.length; i++) {
                this._moduleInstanceRunList.add(vModuleInstanceRunArray[i]);
        }
    }

}
