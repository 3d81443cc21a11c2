package nl.ixvodex.fews.castor;

/**
 * Class ArchiveThresholdIdsComplexType.
 */
public class ArchiveThresholdIdsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _levelThresholdIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ArchiveThresholdIdsComplexType() {
        super();
        this._levelThresholdIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ArchiveThresholdIdsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLevelThresholdId.
     * 
     * @param vLevelThresholdId
     */
    public void addLevelThresholdId(
            final java.lang.String vLevelThresholdId) {
        this._levelThresholdIdList.add(vLevelThresholdId);
    }

    /**
     * Method getLevelThresholdId.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getLevelThresholdId(
    ) {
        return (java.lang.String[]) this._levelThresholdIdList.toArray(new java.lang.String[0]);
    }

    /**
     * Method getLevelThresholdId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getLevelThresholdId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._levelThresholdIdList.size()) {
            throw new IndexOutOfBoundsException("getLevelThresholdId: Index value '" + index + "' not in range [0.." + (this._levelThresholdIdList.size() - 1) + "]");
        }

        return (java.lang.String) _levelThresholdIdList.get(index);
    }

    /**
     * Method getLevelThresholdIdCount.
     * 
     * @return the size of this collection
     */
    public int getLevelThresholdIdCount(
    ) {
        return this._levelThresholdIdList.size();
    }

}
