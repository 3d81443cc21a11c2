package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceIdsChoice.
 */
public class ModuleInstanceIdsChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _moduleInstanceIdList;

    private nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence _moduleInstanceIdPatternSequence;

    private java.lang.String _moduleInstanceSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceIdsChoice() {
        super();
        this._moduleInstanceIdList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceIdsChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModuleInstanceId.
     * 
     * @param vModuleInstanceId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceId(
            final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException {
        this._moduleInstanceIdList.add(vModuleInstanceId);
    }

    /**
     * Method getModuleInstanceId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getModuleInstanceId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._moduleInstanceIdList.toArray(array);
    }

    /**
     * Method getModuleInstanceIdCount.
     * 
     * @return the size of this collection
     */
    public int getModuleInstanceIdCount(
    ) {
        return this._moduleInstanceIdList.size();
    }

    /**
     * Returns the value of field 'moduleInstanceIdPatternSequence'.
     * 
     * @return the value of field 'ModuleInstanceIdPatternSequence'.
     */
    public nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence getModuleInstanceIdPatternSequence(
    ) {
        return this._moduleInstanceIdPatternSequence;
    }

    /**
     * Returns the value of field 'moduleInstanceSetId'.
     * 
     * @return the value of field 'ModuleInstanceSetId'.
     */
    public java.lang.String getModuleInstanceSetId(
    ) {
        return this._moduleInstanceSetId;
    }

    /**
     * Sets the value of field 'moduleInstanceIdPatternSequence'.
     * 
     * @param moduleInstanceIdPatternSequence the value of field 'moduleInstanceIdPatternSequence'.
     */
    public void setModuleInstanceIdPatternSequence(
            final nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence moduleInstanceIdPatternSequence) {
        this._moduleInstanceIdPatternSequence = moduleInstanceIdPatternSequence;
    }

    /**
     * Sets the value of field 'moduleInstanceSetId'.
     * 
     * @param moduleInstanceSetId the value of field 'moduleInstanceSetId'.
     */
    public void setModuleInstanceSetId(
            final java.lang.String moduleInstanceSetId) {
        this._moduleInstanceSetId = moduleInstanceSetId;
    }

}
