package nl.ixvodex.fews.castor;

/**
 * Class ExternalTablesComplexTypeChoice.
 */
public class ExternalTablesComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _mirror;

    /**
     * keeps track of state for field: _mirror
     */
    private boolean _hasMirror;

    private java.util.ArrayList _mirrorSynchLevelList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalTablesComplexTypeChoice() {
        super();
        this._mirrorSynchLevelList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExternalTablesComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addMirrorSynchLevel.
     * 
     * @param vMirrorSynchLevel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMirrorSynchLevel(
            final java.lang.String vMirrorSynchLevel)
    throws java.lang.IndexOutOfBoundsException {
        this._mirrorSynchLevelList.add(vMirrorSynchLevel);
    }

    /**
     */
    public void deleteMirror(
    ) {
        this._hasMirror= false;
    }

    /**
     * Returns the value of field 'mirror'.
     * 
     * @return the value of field 'Mirror'.
     */
    public boolean getMirror(
    ) {
        return this._mirror;
    }

    /**
     * Method getMirrorSynchLevel.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getMirrorSynchLevel(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._mirrorSynchLevelList.size()) {
            throw new IndexOutOfBoundsException("getMirrorSynchLevel: Index value '" + index + "' not in range [0.." + (this._mirrorSynchLevelList.size() - 1) + "]");
        }

        return (java.lang.String) _mirrorSynchLevelList.get(index);
    }

    /**
     * Method getMirrorSynchLevel.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getMirrorSynchLevel(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._mirrorSynchLevelList.toArray(array);
    }

    /**
     * Method getMirrorSynchLevelCount.
     * 
     * @return the size of this collection
     */
    public int getMirrorSynchLevelCount(
    ) {
        return this._mirrorSynchLevelList.size();
    }

    /**
     * Method hasMirror.
     * 
     * @return true if at least one Mirror has been added
     */
    public boolean hasMirror(
    ) {
        return this._hasMirror;
    }

    /**
     * Sets the value of field 'mirror'.
     * 
     * @param mirror the value of field 'mirror'.
     */
    public void setMirror(
            final boolean mirror) {
        this._mirror = mirror;
        this._hasMirror = true;
    }

}
