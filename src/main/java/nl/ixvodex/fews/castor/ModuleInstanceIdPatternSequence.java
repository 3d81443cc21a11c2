package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceIdPatternSequence.
 */
public class ModuleInstanceIdPatternSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _moduleInstanceIdPatternList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceIdPatternSequence() {
        super();
        this._moduleInstanceIdPatternList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModuleInstanceIdPattern.
     * 
     * @param vModuleInstanceIdPattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceIdPattern(
            final java.lang.String vModuleInstanceIdPattern)
    throws java.lang.IndexOutOfBoundsException {
        this._moduleInstanceIdPatternList.add(vModuleInstanceIdPattern);
    }

    /**
     * Method getModuleInstanceIdPattern.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getModuleInstanceIdPattern(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._moduleInstanceIdPatternList.size()) {
            throw new IndexOutOfBoundsException("getModuleInstanceIdPattern: Index value '" + index + "' not in range [0.." + (this._moduleInstanceIdPatternList.size() - 1) + "]");
        }

        return this._moduleInstanceIdPatternList.get(index);
    }

    /**
     * Method getModuleInstanceIdPattern.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getModuleInstanceIdPattern(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._moduleInstanceIdPatternList.toArray(array);
    }

    /**
     * Method getModuleInstanceIdPatternCount.
     * 
     * @return the size of this collection
     */
    public int getModuleInstanceIdPatternCount(
    ) {
        return this._moduleInstanceIdPatternList.size();
    }

}
