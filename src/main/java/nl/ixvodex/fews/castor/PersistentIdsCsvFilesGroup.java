/*
 * Keeps an ordered, growable list of PersistentIdsCsvFileComplexType entries:
 * addPersistentIdsCsvFile appends, and callers read them back all at once as an array or one at a
 * time by index. The list is created in the constructor and no other code here assigns the field,
 * so it is never null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PersistentIdsCsvFilesGroup.
 * 
 * Bound through PersistentIdsCsvFilesGroupDescriptor; fields and XML names follow the descriptor.
 */
public class PersistentIdsCsvFilesGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _persistentIdsCsvFileList.
     */
    private java.util.ArrayList _persistentIdsCsvFileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PersistentIdsCsvFilesGroup() {
        super();
        this._persistentIdsCsvFileList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addPersistentIdsCsvFile(final PersistentIdsCsvFileComplexType vPersistentIdsCsvFile) throws java.lang.IndexOutOfBoundsException {
        this._persistentIdsCsvFileList.add(vPersistentIdsCsvFile);
    }

    public PersistentIdsCsvFileComplexType[] getPersistentIdsCsvFile() {
        PersistentIdsCsvFileComplexType[] array = new PersistentIdsCsvFileComplexType[0];
        // Passing a zero-length array makes toArray allocate a new array of the list's size, so
        // the caller gets a fresh array in insertion order, and an empty array rather than null
        // when nothing was added.
        return (PersistentIdsCsvFileComplexType[]) this._persistentIdsCsvFileList.toArray(array);
    }

    public PersistentIdsCsvFileComplexType getPersistentIdsCsvFile(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._persistentIdsCsvFileList.size()) {
            // With three entries, index 3 fails with the range [0..2]; on an empty list the
            // message reads [0..-1].
            throw new IndexOutOfBoundsException("getPersistentIdsCsvFile: Index value '" + index + "' not in range [0.." + (this._persistentIdsCsvFileList.size() - 1) + "]");
        }
        return (PersistentIdsCsvFileComplexType) _persistentIdsCsvFileList.get(index);
    }

    public int getPersistentIdsCsvFileCount() {
        return this._persistentIdsCsvFileList.size();
    }

}
