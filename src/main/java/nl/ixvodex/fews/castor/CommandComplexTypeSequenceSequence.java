package nl.ixvodex.fews.castor;

/**
 * Class CommandComplexTypeSequenceSequence.
 */
public class CommandComplexTypeSequenceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _jvmArgList;

    private java.lang.String _customJreDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommandComplexTypeSequenceSequence() {
        super();
        this._jvmArgList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CommandComplexTypeSequenceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addJvmArg.
     * 
     * @param vJvmArg
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addJvmArg(
            final java.lang.String vJvmArg)
    throws java.lang.IndexOutOfBoundsException {
        this._jvmArgList.add(vJvmArg);
    }

    /**
     * Returns the value of field 'customJreDir'.
     * 
     * @return the value of field 'CustomJreDir'.
     */
    public java.lang.String getCustomJreDir(
    ) {
        return this._customJreDir;
    }

    /**
     * Method getJvmArg.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getJvmArg(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._jvmArgList.size()) {
            throw new IndexOutOfBoundsException("getJvmArg: Index value '" + index + "' not in range [0.." + (this._jvmArgList.size() - 1) + "]");
        }

        return (java.lang.String) _jvmArgList.get(index);
    }

    /**
     * Method getJvmArg.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getJvmArg(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._jvmArgList.toArray(array);
    }

    /**
     * Method getJvmArgCount.
     * 
     * @return the size of this collection
     */
    public int getJvmArgCount(
    ) {
        return this._jvmArgList.size();
    }

    /**
     * Sets the value of field 'customJreDir'.
     * 
     * @param customJreDir the value of field 'customJreDir'.
     */
    public void setCustomJreDir(
            final java.lang.String customJreDir) {
        this._customJreDir = customJreDir;
    }

}
