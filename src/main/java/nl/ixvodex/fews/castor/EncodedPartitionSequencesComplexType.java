package nl.ixvodex.fews.castor;

/**
 * Class EncodedPartitionSequencesComplexType.
 */
public class EncodedPartitionSequencesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _encodedPartitionSequenceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public EncodedPartitionSequencesComplexType() {
        super();
        this._encodedPartitionSequenceList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.EncodedPartitionSequencesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addEncodedPartitionSequence.
     * 
     * @param vEncodedPartitionSequence
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEncodedPartitionSequence(
            final nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType vEncodedPartitionSequence)
    throws java.lang.IndexOutOfBoundsException {
        this._encodedPartitionSequenceList.add(vEncodedPartitionSequence);
    }

    /**
     * Method getEncodedPartitionSequence.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType at the given index
     */
    public nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType getEncodedPartitionSequence(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._encodedPartitionSequenceList.size()) {
            throw new IndexOutOfBoundsException("getEncodedPartitionSequence: Index value '" + index + "' not in range [0.." + (this._encodedPartitionSequenceList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType) _encodedPartitionSequenceList.get(index);
    }

    /**
     * Method getEncodedPartitionSequence.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType[] getEncodedPartitionSequence(
    ) {
        nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType[] array = new nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType[0];
        return (nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType[]) this._encodedPartitionSequenceList.toArray(array);
    }

    /**
     * Method getEncodedPartitionSequenceCount.
     * 
     * @return the size of this collection
     */
    public int getEncodedPartitionSequenceCount(
    ) {
        return this._encodedPartitionSequenceList.size();
    }

}
