package nl.ixvodex.fews.castor;

/**
 * Class ImportStateFileGroupChoice.
 */
public class ImportStateFileGroupChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _stateFileList;

    private java.util.ArrayList _importStateFileGroupChoiceSequenceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportStateFileGroupChoice() {
        super();
        this._stateFileList = new java.util.ArrayList();
        this._importStateFileGroupChoiceSequenceList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ImportStateFileGroupChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getImportStateFileGroupChoiceSequence.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ImportStateFileGroupChoiceSequence at the given index
     */
    public nl.ixvodex.fews.castor.ImportStateFileGroupChoiceSequence getImportStateFileGroupChoiceSequence(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._importStateFileGroupChoiceSequenceList.size()) {
            throw new IndexOutOfBoundsException("getImportStateFileGroupChoiceSequence: Index value '" + index + "' not in range [0.." + (this._importStateFileGroupChoiceSequenceList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ImportStateFileGroupChoiceSequence) _importStateFileGroupChoiceSequenceList.get(index);
    }

    /**
     * Method getImportStateFileGroupChoiceSequenceCount.
     * 
     * @return the size of this collection
     */
    public int getImportStateFileGroupChoiceSequenceCount(
    ) {
        return this._importStateFileGroupChoiceSequenceList.size();
    }

    /**
     * Method getStateFile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ImportStateFileComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ImportStateFileComplexType getStateFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._stateFileList.size()) {
            throw new IndexOutOfBoundsException("getStateFile: Index value '" + index + "' not in range [0.." + (this._stateFileList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ImportStateFileComplexType) _stateFileList.get(index);
    }

    /**
     * Method getStateFileCount.
     * 
     * @return the size of this collection
     */
    public int getStateFileCount(
    ) {
        return this._stateFileList.size();
    }

}
